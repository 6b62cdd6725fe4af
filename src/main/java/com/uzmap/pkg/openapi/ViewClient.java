/*
 * Relays callbacks from the web core to two optional listeners set by the embedding code: an
 * APIListener for page, access and URL decisions, and a ChromeListener for browser duties such as
 * dialogs, downloads, windows, custom views and orientation. For error and URL-override decisions
 * the API listener is asked first, and the chrome listener only if that returns false or is
 * absent; a call with no listener to answer it returns false. The instance registers itself with
 * the core's SuperWebview singleton when built, so destroy() must run once it is no longer needed.
 * It also answers size and immersion queries about the hosting view, caching the measured width
 * and height until an orientation change clears them.
 */
package com.uzmap.pkg.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.evdavex.common.app.ActivityUtil;
import com.evdavex.log.LogConfig;
import com.evdavex.sdk.OptResult;
import com.evdavex.sdk.ViewEntity;
import com.evdavex.sdk.WebShare;
import com.uzmap.pkg.uzcore.AnimationPair;
import com.uzmap.pkg.uzcore.BoundsRect;
import com.uzmap.pkg.uzcore.BridgeListener;
import com.uzmap.pkg.uzcore.ScreenInfo;
import com.uzmap.pkg.uzcore.WebCore;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.web.ConsoleLog;
import com.uzmap.pkg.uzcore.web.CustomViewData;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

final class ViewClient implements BridgeListener, WebCore.CoreCallback {

	/**
	 * Hosting view, measured for size queries; events, network changes and orientation requests go
	 * to it only when it is a SuperWebview.
	 */
	private final View view;
	
	/**
	 * Null until setApiClient is called; every use is guarded, so calls fall through to the chrome
	 * listener or to false.
	 */
	private APIListener apiListener;
	
	/**
	 * While set, also registered as a WebShare path and debug handler; change it only through
	 * setChromeListener so those registrations stay paired.
	 */
	private ChromeListener chromeListener;
	
	/**
	 * Registers with the process core when constructed, so destroy() must be called to unregister
	 * it.
	 */
	public ViewClient(View v) {
		view = v;
		
		// Starts empty; requestVisualWinRect fills it on the first call.
		winRect = new BoundsRect(ScreenInfo.density);
		
		// Hooks this client into the core's callbacks; destroy() undoes it through
		// unregisterPlatform.
		com.uzmap.pkg.uzcore.SuperWebview.getInstance().postToPlatform(this);
	}

	@Override
	public void deliverConsoleMessage(ConsoleLog consoleMessage) {
		// Console entries without a message text are dropped.
		if (apiListener != null && consoleMessage.message != null) {
			apiListener.onConsoleMessage(consoleMessage.message);
		}
	}

	@Override
	public void deliverHtml5Event(WebViewHost viewHost, String event,
			Object info) {
		WebViewProvider webViewProvider = viewHost.getProvider();
		// Listeners registered for the host's context see every event and filter it themselves
		// through matching().
		for (Html5EventListener listener : APIEventCenter.get().getEventListeners(viewHost.getContext())) {
			if (listener.matching(event)) {
				listener.onReceive(webViewProvider, info);
			}
		}
		if (view != null && view instanceof SuperWebview) {
			JSONObject jsonObject = null;
			// Only JSONObject payloads are passed on to the page; any other info becomes null.
			if (info != null && info instanceof JSONObject) {
				jsonObject = (JSONObject) info;
			}
			// Listeners above have already run, so a null event stops only the page delivery.
			if (event == null) {
				return;
			}
			((SuperWebview) view).sendEventToHtml5(event, jsonObject);
		}
	}

	@Override
	public void deliverJsError(String error) {
		
	}

	@Override
	public void deliverPageFinished(WebViewProvider webViewProvider,
			String url) {
		if (apiListener != null) {
			// Both listeners are told in turn; the chrome listener gets the provider's toString()
			// as its identifier, not the provider.
			apiListener.onPageFinished(webViewProvider, url);
		}
		if (chromeListener != null) {
			chromeListener.onPageFinished(url, webViewProvider.toString());
		}
	}

	@Override
	public void deliverPageStarted(WebViewProvider webViewProvider, String url,
			Bitmap bitmap) {
		if (apiListener != null) {
			apiListener.onPageStarted(webViewProvider, url, bitmap);
		}
		if (chromeListener != null) {
			chromeListener.onPageStarted(url, webViewProvider.toString());
		}
	}

	@Override
	public void deliverProgressChanged(WebViewProvider webViewProvider, int newProgress) {
		if (apiListener != null) {
			apiListener.onProgressChanged(webViewProvider, newProgress);
		}
		if (chromeListener != null) {
			chromeListener.onProgressChanged(newProgress);
		}
	}

	@Override
	public boolean deliverReceivedError(WebViewHost viewHost, int errorCode,
			String description, String failingUrl) {
		// A true result from the API listener ends handling; otherwise the chrome listener's
		// answer, or false, is returned.
		if (apiListener != null 
				&& apiListener.onReceivedError(viewHost.getProvider(), errorCode, description, failingUrl)) return true;
		if (chromeListener != null) {
			return chromeListener.onReceivedError(errorCode, description, failingUrl);
		}
		return false;
	}
	
	public boolean onCloseApp(ViewEntity viewEntity) {
		if (chromeListener != null) return chromeListener.onCloseApp(viewEntity);
		return false;
	}
	
	@Override
	public View getVideoLoadingProgressView() {
		return chromeListener != null ?
				chromeListener.getVideoLoadingProgressView() : null;
	}

	@Override
	public boolean onCloseWindow(ViewEntity viewEntity) {
		// In inner mode window closing is refused without asking the chrome listener.
		if (innerMode) return false;
		if (chromeListener != null) return chromeListener.onCloseWindow(viewEntity);
		return false;
	}

	@Override
	public boolean onCreateWindow(ViewEntity viewEntity, OptResult optResult) {
		// Same inner-mode rule as onCloseWindow: new windows are refused.
		if (innerMode) return false;
		if (chromeListener != null) return chromeListener.onCreateWindow(viewEntity, optResult);
		return false;
	}

	@Override
	public void onDownloadComplete(Intent info) {
		
	}

	@Override
	public boolean onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		if (chromeListener != null) {
			return chromeListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
		}
		return false;
	}

	@Override
	public void onFirstPageFinish() {
		
	}

    @Override
    public boolean onGeolocationPermissionsShowPrompt(String origin,
            GeolocationPermissions.Callback callback) {
        if (chromeListener != null) {
            return chromeListener.onGeolocationPermissionsShowPrompt(origin, callback);
        }
        return false;
    }
    
	@Override
	public boolean onHideCustomView() {
		if (chromeListener != null) return chromeListener.onHideCustomView();
		return false;
	}

	@Override
	public void onHomeKeyPress(Intent info) {
		
	}

	@Override
	public boolean onJsAlert(String url, String message, JsResult result) {
		if (chromeListener != null) return chromeListener.onJsAlert(url, message, result);
		return false;
	}

	@Override
	public void onLoadResource(String resource) {
		if (chromeListener != null) chromeListener.onLoadResource(resource);
	}

	@Override
	public void onNetworkChanged(boolean connected, String info) {
		if (view != null && view instanceof SuperWebview) {
			((SuperWebview) view).onNetworkChanged(connected, info);
		}
	}

	@Override
	public boolean onPrivacyAgreed() {
		return false;
	}

	@Override
	public void onReceivedPageTitle(WebViewProvider webViewProvider, String title) {
		if (apiListener != null) {
			apiListener.onReceivedTitle(webViewProvider, title);
		}
		if (chromeListener != null) chromeListener.onReceivedTitle(title);
	}

    @Override
    public boolean onReceivedSslError(SslErrorHandler handler, SslError error) {
        if (chromeListener != null) {
            return chromeListener.onReceivedSslError(handler, error);
        }
        return false;
    }

	@Override
	public void onRequestFocus(View webView) {
		if (chromeListener != null) chromeListener.onRequestFocus(webView);
	}

	@Override
	public boolean onShowCustomView(View view, int requestedOrientation,
			WebChromeClient.CustomViewCallback callback) {
		if (chromeListener != null) {
			return chromeListener.onShowCustomView(view, requestedOrientation, callback);
		}
		return false;
	}

	@Override
	public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback,
			WebChromeClient.FileChooserParams fileChooserParams) {
		if (chromeListener != null) {
			return chromeListener.onShowFileChooser(filePathCallback, fileChooserParams);
		}
		return false;
	}

	@Override
	public boolean requestFinishApp(boolean silent) {
		// Wraps the silent flag in a ViewEntity so the request takes the same chrome-listener path
		// as onCloseApp.
		ViewEntity e = new ViewEntity();
		e.silent = silent;
		return onCloseApp(e);
	}

	@Override
	public boolean requestForceFinishAppWidthAlert(String title, String msg,
			String okButton) {
		return false;
	}

	@Override
	public boolean requestFullScreen(boolean enter, boolean full) {
		if (chromeListener != null) {
			return chromeListener.onRequestFullScreen(enter, full);
		}
		return false;
	}

	@Override
	public boolean requestHandlderIntent(String string) {
		return false;
	}

	@Override
	public boolean requestHideCustomView() {
		return false;
	}

	@Override
	public boolean requestKeepScreenOn(boolean on) {
		return false;
	}

	@Override
	public boolean requestNativeAccess(WebViewProvider provider,
			UZModuleContext moduleContext) {
		if (apiListener == null) return false;
		return apiListener.onHtml5AccessRequest(provider, moduleContext);
	}

	@Override
	public boolean requestOrientation(int requestOrientation) {
		// A chrome listener that handles the request still clears the cached size, since width and
		// height may swap.
		if (chromeListener != null && chromeListener.onRequestOrientation(requestOrientation)) {
			onScreenOrientationChanged(); return true;
		}
		
		if (view != null && view instanceof SuperWebview) {
			Activity host = ActivityUtil.getActivity(view.getContext());
			if (host == null) return false;
			// Asking for the orientation already in force changes nothing and keeps the cached
			// size.
			if (host.getRequestedOrientation() == requestOrientation) 
				return false;
			host.setRequestedOrientation(requestOrientation);
			onScreenOrientationChanged(); return true;
		}
		return false;
	}

	@Override
	public boolean requestRebootApp(String appid) {
		return false;
	}

	@Override
	public boolean requestShouldForbiddenAccess(String url, String domain,
			String protocol) {
		if (apiListener == null) return false;
		return apiListener.shouldForbiddenAccess(url, domain, protocol);
	}

	@Override
	public boolean requestShouldOverrideUrlLoading(WebViewProvider provider,
			String url) {
		if (apiListener != null && apiListener.shouldOverrideUrlLoading(provider, url)) {
			return true;
		}
		if (chromeListener != null) {
			return chromeListener.shouldOverrideUrlLoading(url, provider.toString());
		}
		return false;
	}

	@Override
	public boolean requestShowCustomView(
			CustomViewData customView,
			int requestedOrientation) {
		return false;
	}

	@Override
	public boolean requestStartActivity(Intent info, int reqCode, boolean forResult) {
		// With no view there is no context to start from, so the intent is ignored.
		if (view != null) {
			Context context = view.getContext();
			if (!forResult) {
				context.startActivity(info);
			} else {
				// startActivityForResult needs an Activity, so the view's context is resolved to
				// one; a plain context only logs and gives up.
				Activity host = ActivityUtil.getActivity(context);
				if (host == null) {
					LogConfig.e("ViewClient requestStartActivity but Context not a Activity");
					return false;
				}
				host.startActivityForResult(info, reqCode);
			}
		}
		// The result is false on every path, whether or not an activity was started.
		return false;
	}

	/**
	 * -1 means not measured; any value of zero or below makes the next request measure again.
	 */
	private int visualHeight = -1;
	private int visualWidth = -1;
	
	private void onScreenOrientationChanged() {
		// Forces both dimensions to be measured afresh on their next request.
		visualHeight = visualWidth = -1;
	}
	
	@Override
	public int requestVisualHeight(boolean dp) {
		if (visualHeight <= 0) {
			// Measured once from the view's current frame, e.g. top 100 and bottom 1380 give 1280
			// px; later calls reuse it until an orientation change.
			visualHeight = view.getBottom() - view.getTop();
		}
		
		int h = visualHeight;
		// Only the returned copy is converted; the cache stays in pixels, so px and dp callers
		// share it.
		if (dp) h = ScreenInfo.pxToDp(h);
		
		if (LogConfig.enabled) {
			String s = "SuperWebview@" + hashCode() + 
					" requestVisualHeight: " + h + ", " + view.getTop() + ", " + view.getBottom(); 
			LogConfig.debug(s);
		}
		return h;
	}

	@Override
	public int requestVisualWidth(boolean dp) {
		if (visualWidth <= 0) {
			// Same caching as height, e.g. left 0 and right 1080 give 1080 px.
			visualWidth = view.getRight() - view.getLeft();
		}
		

		int w = visualWidth;
		if (dp) w = ScreenInfo.pxToDp(w);
		
		if (LogConfig.enabled) {
			String s = "SuperWebview@" + hashCode() + 
					" requestVisualWidth: " + w + ", " + view.getLeft() + ", " + view.getRight(); 
			LogConfig.debug(s);
		}
		return w;
	}

	/**
	 * Removes the WebShare handlers added in setChromeListener and unregisters from
	 * the process core. The client should not be used afterwards.
	 */
	public final void destroy() {
		// Drops the same two WebShare registrations made in setChromeListener before leaving the
		// core.
		if (chromeListener != null) {
			WebShare.removePathHandler(chromeListener);
			WebShare.removeDebugHandler(chromeListener);
		}
		
		com.uzmap.pkg.uzcore.SuperWebview.getInstance().unregisterPlatform(this);
	}
	
	public void setApiClient(APIListener apiListener) {
		this.apiListener = apiListener;
	}

	public void setChromeListener(ChromeListener listener) {
		// The previous listener is removed first, so handlers never pile up when the listener is
		// replaced.
		if (chromeListener != null) {
			WebShare.removePathHandler(chromeListener);
			WebShare.removeDebugHandler(chromeListener);
		}
		this.chromeListener = listener;
		// Passing null just clears the listener and leaves no handler registered.
		if (listener != null) {
			WebShare.addPathHandler(listener);
			WebShare.addDebugHandler(listener);
		}
	}

	@Override
	public void requestAppidle(boolean idle, int deltaTime) {
		
	}

	@Override
	public boolean requestShowLaunchView(boolean anime,
			AnimationPair animePair) {
		return false;
	}

	@Override
	public boolean requestRemoveLaunchView(boolean anime,
			AnimationPair animePair) {
		return false;
	}

	@Override
	public boolean requestConnectivityListen(boolean enable) {
		// Switches the core's callbacks to this client on or off and always reports success.
		com.uzmap.pkg.uzcore.SuperWebview.getInstance().setPlatformEnabled(enable);
		return true;
	}

	private BoundsRect winRect;
	
	public BoundsRect requestVisualWinRect(boolean dp) {
		// Once filled, the same rect is returned on later calls whatever dp is passed, and an
		// orientation change does not clear it.
		if (!winRect.isEmpty()) {
			return winRect;
		}
		// Scale is the screen density for dp results and 0 for raw pixels.
		winRect.setScale(dp ? ScreenInfo.density : 0);
		winRect.setFromView(view);
		return winRect;
	}

	/**
	 * Null means no explicit state, so immersion is derived from the view's position.
	 */
	private Boolean immerseState;

	public void setImmerseState(Boolean immerseState) {
		this.immerseState = immerseState;
	}

	public boolean requestAppInForceground() {
		return false;
	}

	@Override
	public boolean requestAppInImmerseState() {
		if (this.immerseState != null) return this.immerseState;
		// Without an explicit state, a view starting at the top of the window counts as immersive.
		final int[] loc = new int[2];
		view.getLocationInWindow(loc);
		// With a 5 px tolerance, a view at y 0 or 5 counts as immersive and one at y 75 does not.
		return loc[1] <= 5;
	}
	
    /**
     * When true, window create and close requests are declined instead of reaching the chrome
     * listener.
     */
    private boolean innerMode;
    
    public final void setInnerMode(boolean enabled) {
    	innerMode = enabled;
    }

}
