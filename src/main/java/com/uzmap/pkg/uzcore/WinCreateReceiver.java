/*
 * Turns the outcome of an asynchronous create step into page loading. create wraps a receiver
 * holding the page manager, window, sender and frame in an OptResult. When that result completes
 * successfully, onComplete asks the page manager to load the window; on failure it only logs.
 */
package com.uzmap.pkg.uzcore;

import com.evdavex.log.LogConfig;
import com.evdavex.sdk.OptResult;
import com.uzmap.pkg.uzcore.window.Plugin;
import com.uzmap.pkg.uzcore.uzmodule.params.CallbackEvent;

class WinCreateReceiver implements OptResult.ResultReceiver {

    private final PageManager host;
    private final Plugin window;
    private final WebViewHost sender;
    private final CallbackEvent frame;

    WinCreateReceiver(PageManager pageManager, Plugin window, WebViewHost sender,
                              CallbackEvent frame) {
        this.host = pageManager;
        this.window = window;
        this.sender = sender;
        this.frame = frame;
    }

    static OptResult create(PageManager pageManager, Plugin window, WebViewHost sender,
                                   CallbackEvent frame) {
        WinCreateReceiver receiver = new WinCreateReceiver(pageManager, window, sender, frame);
        return new OptResult(receiver);
    }

    @Override
    public void onComplete(OptResult res) {
        // A false result leaves the page unloaded; nothing is retried.
        if (res.getResult()) {
            host.loadPage(window, sender, frame);
        } else {
            LogConfig.e("WinCreateReceiver be ignore.");
        }
    }

}
