/*
 * The contract a named frame offers: its web view host and the switches for its pull-to-refresh
 * header and footer, matching RefreshLayout's methods.
 */
package com.uzmap.pkg.uzcore.window;

import com.uzmap.pkg.openapi.PullRefreshListener;
import com.uzmap.pkg.uzcore.WebViewHost;

/**
 * A frame: one named web view with its wrapper.
 */
public interface Frame {

    WebViewHost getView();

    String getName();

    void setPullRefresh(PullRefreshListener listener);

    void setHeaderEnabled(boolean enabled);

    void setFooterEnabled(boolean enabled);
}
