/*
 * onCreate wires the pieces in order. A PageLayout becomes both the activity content and WebCore's
 * content view, the CoreCallback and BridgeListener are registered, and then the page request is
 * made and the engine started. The parsed page, or a message page built from the error text, goes
 * to openPage. Lifecycle calls reach WebCore before the engine and the activity dispatch, and
 * onDestroy undoes the registration before WebCore is destroyed.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.launch.LaunchCheck;
import com.uzmap.pkg.uzcore.layout.PageLayout;
import com.uzmap.pkg.uzcore.page.PageConfig;
import com.uzmap.pkg.uzcore.page.ParseCallback;
import com.uzmap.pkg.uzcore.util.HtmlBuilder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.web.ConsoleLog;
import com.uzmap.pkg.uzcore.web.CustomViewData;

/**
 * The app's start activity. It asks the process core for the main page, opens it as the root
 * window through WebCore, and forwards lifecycle, keys, results and intents to WebCore and to the
 * module delegates. Requests that only the host can serve (finish, orientation, activities) come
 * back through its CoreCallback.
 */
public class UZAppActivity extends Activity {

    /**
     * Process core obtained in onCreate; every later lifecycle method uses it.
     */
    private SuperWebview core;

    /**
     * WebCore for this activity, from getOrCreate; it receives the content view, the listener, the
     * page and every forwarded event.
     */
    private WebCore webCore;

    /**
     * Root view; requestVisualWidth and requestVisualHeight measure it when isReal is false.
     */
    private PageLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        core = SuperWebview.getInstance();
        webCore = WebCore.getOrCreate(this);
        content = new PageLayout(this);
        setContentView(content);
        // The same PageLayout is both the activity's content and WebCore's content view.
        webCore.setContentView(content);
        // The listener is set before the page request, so callbacks made during loading already
        // reach host.
        webCore.setListener(host);
        // Registers the BridgeListener; onDestroy undoes this with unregisterPlatform.
        core.postToPlatform(platform);
        core.dispatchActivityCreate(this);
        core.requestPage(new ParseCallback() {
            @Override
            public void onParsed(boolean hasData, PageConfig page, String errorText) {
                // With no PageConfig, the error text becomes a data: URL page, so the user sees
                // the message instead of an empty window.
                openPage(page != null ? page
                        : PageConfig.fromUrl("data:" + HtmlBuilder.buildMessagePage(errorText)));
            }
        });
        core.startEngine();
        // startup also runs again from doPrivacyAgreed once the user agrees.
        core.startup();
    }

    private void openPage(PageConfig page) {
        // If the callback comes after the activity has begun finishing or has been destroyed, the
        // page is dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // initWith sets the page that the following reload shows.
        webCore.initWith(page);
        // shows the root page: WebCore.onFirstPageReady, then the window flags
        webCore.reload();
    }

    /**
     * The fallback of WebCore.ensurePrivacyAgreed: the user's agreement is kept, and the engine,
     * held back until then, starts.
     */
    public void doPrivacyAgreed() {
        LaunchCheck.setPrivacyAgreed();
        core.startup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume runs WebCore first, then the engine, then the activity dispatch; onPause keeps
        // the same order.
        webCore.onResume();
        core.resumeEngine();
        core.dispatchActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webCore.onPause();
        core.pauseEngine();
        core.dispatchActivityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only WebCore hears about stop; the engine is not told.
        webCore.onStop();
    }

    @Override
    protected void onDestroy() {
        // The BridgeListener is handed back before WebCore is destroyed, because its
        // onNetworkChanged calls into webCore.
        core.unregisterPlatform(platform);
        core.dispatchActivityFinish(this);
        webCore.destroy();
        // super.onDestroy runs last, after the core has been told that the activity is finishing.
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent instead of the launch one.
        setIntent(intent);
        webCore.deliverIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started through requestStartActivity come back here with the same
        // request code.
        webCore.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A fresh PermissionRequestCallback for this activity goes along with each result.
        webCore.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionRequestCallback(this));
    }

    /**
     * A key the current page listens for goes to the page; otherwise the activity handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys that KeyCodes does not map give null and go straight to the activity; returning
        // true marks a key the page handled as consumed.
        KeyCodes.KeyAction action = KeyCodes.fromKeyCode(keyCode);
        if (action != null && webCore.canHandleKey(action)) {
            // false: this is a plain key press, not a long press.
            webCore.dispatchKey(action, false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The core's back handling: back inside the page, then close the window; at the root window it
     * asks this host to finish.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the activity finishes only through the host
        // callbacks, such as requestFinishApp.
        webCore.onBackPressed();
    }

    /** Hands connectivity changes on to the pages. */
    private final BridgeListener platform = new BridgeListener() {

        @Override
        public void onDownloadComplete(Intent intent) {
        }

        @Override
        public void onNetworkChanged(boolean newConnected, String type) {
            // Passes the new connection state and type string on to webCore.
            webCore.notifyNetworkChanged(newConnected, type);
        }

        @Override
        public void onHomeKeyPress(Intent intent) {
        }
    };

    /**
     * Answers the core's requests; a method returning false tells the core that this host did not
     * serve the request, and true that it did.
     */
    private final WebCore.CoreCallback host = new BaseChromeClient() {

        @Override
        public boolean onPrivacyAgreed() {
            // False: this host does not record the agreement itself; doPrivacyAgreed is the path
            // that does.
            return false;
        }

        @Override
        public void onFirstPageFinish() {
        }

        @Override
        public void onReceivedPageTitle(WebViewProvider webView, String title) {
        }

        @Override
        public boolean requestHideCustomView() {
            return false;
        }

        @Override
        public void onRequestFocus(View view) {
            view.requestFocus();
        }

        @Override
        public boolean deliverReceivedError(WebViewHost webView, int errorCode, String description, String failingUrl) {
            return false;
        }

        @Override
        public boolean requestNativeAccess(WebViewProvider webView, UZModuleContext moduleContext) {
            return false;
        }

        @Override
        public void deliverProgressChanged(WebViewProvider webView, int progress) {
        }

        @Override
        public void deliverHtml5Event(WebViewHost webView, String event, Object data) {
        }

        @Override
        public void deliverPageFinished(WebViewProvider webView, String url) {
        }

        @Override
        public void deliverPageStarted(WebViewProvider webView, String url, Bitmap bmp) {
        }

        @Override
        public boolean requestFinishApp(boolean isCodeClose) {
            // Finishes whatever isCodeClose says.
            finish();
            return true;
        }

        @Override
        public boolean requestRebootApp(String extraParams) {
            // recreate rebuilds this activity, running onDestroy and onCreate again, which
            // registers the listeners again and requests the page anew.
            recreate();
            return true;
        }

        @Override
        public boolean requestRemoveLaunchView(boolean clear, AnimationPair animation) {
            return false;
        }

        @Override
        public boolean requestShowLaunchView(boolean clear, AnimationPair animation) {
            return false;
        }

        @Override
        public boolean requestShouldOverrideUrlLoading(WebViewProvider webView, String url) {
            return false;
        }

        @Override
        public boolean requestShouldForbiddenAccess(String authMsg, String privacyTitle, String privacyMsg) {
            return false;
        }

        @Override
        public boolean requestShowCustomView(CustomViewData data, int delay) {
            return false;
        }

        @Override
        public boolean requestStartActivity(Intent intent, int requestCode, boolean custom) {
            // With custom set, the intent goes through a system chooser with no title; the result
            // returns to onActivityResult under requestCode.
            startActivityForResult(custom ? Intent.createChooser(intent, null) : intent, requestCode);
            return true;
        }

        @Override
        public boolean requestHandlderIntent(String intentFlag) {
            return false;
        }

        @Override
        public boolean requestForceFinishAppWidthAlert(String alertTitle, String msg, String btn) {
            // Not cancelable, so back or an outside touch cannot dismiss it; the button is the
            // only way out, and it finishes the activity.
            new AlertDialog.Builder(UZAppActivity.this).setTitle(alertTitle).setMessage(msg).setCancelable(false)
                    .setPositiveButton(btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
            return true;
        }

        @Override
        public boolean requestConnectivityListen(boolean capture) {
            // Passes the choice to the core's setPlatformEnabled; the platform listener is what
            // forwards connectivity changes.
            core.setPlatformEnabled(capture);
            return true;
        }

        @Override
        public boolean requestOrientation(int orientation) {
            // The value is passed unchanged to the window manager as a requested orientation.
            setRequestedOrientation(orientation);
            return true;
        }

        @Override
        public boolean requestKeepScreenOn(boolean keep) {
            if (keep) {
                // The screen stays on while the flag is on the window; false clears it again.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            return true;
        }

        @Override
        public boolean requestFullScreen(boolean enable, boolean useAnimation) {
            if (enable) {
                // FLAG_FULLSCREEN hides the status bar while it is set.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            return true;
        }

        @Override
        public void requestAppidle(boolean idle, int duration) {
        }

        @Override
        public int requestVisualHeight(boolean isReal) {
            // Real measures the whole decor view, otherwise only the content layout; both read 0
            // before the first layout pass.
            return isReal ? getWindow().getDecorView().getHeight() : content.getHeight();
        }

        @Override
        public int requestVisualWidth(boolean isReal) {
            return isReal ? getWindow().getDecorView().getWidth() : content.getWidth();
        }

        @Override
        public boolean requestAppInImmerseState() {
            // Reports that the app is not in immersive mode.
            return false;
        }

        @Override
        public void deliverConsoleMessage(ConsoleLog out) {
        }

        @Override
        public void deliverJsError(String message) {
        }
    };
}
