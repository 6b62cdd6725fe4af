/*
 * Gives the web core's callback interface a default for each hook it declares, covering focus
 * requests, JavaScript alerts, opening and closing windows, resource loads, full-screen custom
 * views, file choosers, downloads, geolocation prompts and SSL errors, so a concrete client only
 * has to write the hooks it acts on.
 */
package com.uzmap.pkg.uzcore;

import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.evdavex.sdk.OptResult;
import com.evdavex.sdk.ViewEntity;

/**
 * No-op base for WebCore.CoreCallback; subclasses override only the hooks they need. Every
 * boolean hook returns false, meaning this client did not handle the event.
 */
abstract class BaseChromeClient implements WebCore.CoreCallback {

	@Override
	public void onRequestFocus(View view) {

	}

	@Override
	public boolean onJsAlert(String url, String message, JsResult result) {
		return false;
	}

	@Override
	public boolean onCreateWindow(ViewEntity view, OptResult msg) {
		return false;
	}

	@Override
	public boolean onCloseWindow(ViewEntity window) {
		return false;
	}

	/**
	 * Null means no custom progress view is supplied while video loads.
	 */
	@Override
	public View getVideoLoadingProgressView() {
		return null;
	}

	@Override
	public void onLoadResource(String url) {

	}

	@Override
	public boolean onHideCustomView() {
		return false;
	}

	@Override
	public boolean onShowFileChooser( ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		return false;
	}

	@Override
	public boolean onShowCustomView( View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
		return false;
	}

	@Override
	public boolean onDownloadStart( String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		return false;
	}

	@Override
	public boolean onGeolocationPermissionsShowPrompt( String origin,
			GeolocationPermissions.Callback callback) {
		return false;
	}

	/**
	 * Neither proceed nor cancel is called on the handler here, so the SSL decision rests with
	 * whoever receives the false result.
	 */
	@Override
	public boolean onReceivedSslError(SslErrorHandler handler, SslError error) {
		return false;
	}

}
