package com.uzmap.pkg.openapi;

import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.evdavex.sdk.OptResult;
import com.evdavex.sdk.RESRequest;
import com.evdavex.sdk.RESResponse;
import com.evdavex.sdk.ViewEntity;
import com.evdavex.sdk.WebShare;

/**
 * 该接口负责处理 Native层 到 WebView层 的交互
 * @see SuperWebview
 */
public abstract class ChromeListener implements WebShare.DebugHandler, WebShare.PathHandler {
	
	/**
	 * 页面开始加载事件，用于监听页面加载过程的开始时间
	 * @param url 页面 url
	 * @param userAgent UA字符串
	 */
	public abstract void onPageStarted(String url, String userAgent);
	
	/**
	 * 页面加载完成事件，用于监听页面加载过程的结束时间
	 * @param url 页面 url
	 * @param userAgent UA字符串
	 */
	public abstract void onPageFinished(String url, String userAgent);
	
	/**
	 * 当页面即将加载url指向的资源时回调
	 * @param url 资源的url
	 */
	public abstract void onLoadResource(String url);

	/**
	 * 获取网页标题时回调
	 * @param title 网页标题
	 */
	public abstract void onReceivedTitle(String title);

	/**
	 * 页面加载过程进度更新时回调
	 * @param progress 加载进度 0 - 100
	 */
	public abstract void onProgressChanged(int progress);

	/**
	 * 处理JS的alert弹框。<br><br>
	 *
	 * <pre>
	 * <code>
	 * //该方法关键代码为
	 * result.confirm();
	 * return true;
	 * </code>
	 * </pre>
	 *
	 * @param url 来源URL
	 * @param message alert内容
	 * @param result 结果
	 * @return 如果要处理alert事件，请return true，并且调用 result.confirm();
	 */
	public abstract boolean onJsAlert(String url, String message, JsResult result);

	/**
	 * Abstract, so every subclass must decide for each navigation from its URL and user agent.
	 */
	public abstract boolean shouldOverrideUrlLoading(String url, String userAgent);

	/**
	 * 处理SSL证书异常
	 *
	 * <pre>
	 * <code>
	 * // 如果继续加载，请handler.proceed();<br>
	 * // 如果停止加载，请handler.cancel();<br>
	 * </code>
	 * </pre>
	 *
	 * @param handler handler.proceed()和handler.cancel()<br>
	 * @param error 错误信息
	 * @return 如果要解除异常，请return true，并且调用 handler.proceed()，否则将在内核中取消加载
	 *
	 */
	public abstract boolean onReceivedSslError(android.webkit.SslErrorHandler handler, SslError error);

	/**
	 * API加载失败时回调
	 * @param code 失败信息
	 * @param msg 信息描述
	 * @param url 失败的URL
	 * @return 如果要处理失败信息，请return true，否则请自行处理
	 */
	public abstract boolean onReceivedError(int code, String msg, String url);

	/**
	 * 文件选择框<br>
	 * 当webkit加载Input file File被触发时回调
	 * @param valueCallback 选择结果回调
	 * @param paramsHolder 文件选择参数
	 * @return 如果要处理文件选择，请return true，否则API会根据默认行为做出操作
	 */
	public abstract boolean onShowFileChooser(ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams paramsHolder);

	/**
	 * 是否需要打开窗口<br>
	 *
	 * @param viewEntity ViewEntity
	 * @param optResult OptResult
	 * @return 是否需要打开窗口
	 */
	public abstract boolean onCreateWindow(ViewEntity viewEntity, OptResult optResult);

	/**
	 * 关闭窗口
	 * @param viewEntity ViewEntity
	 * @return 如果要处理关闭，请return true，否则API会执行默认操作
	 */
	public boolean onCloseWindow(ViewEntity viewEntity) {
		// Default false leaves window closing to the default handling unless a subclass overrides
		// it.
		return false;
	}

	/**
	 * 关闭应用程序
	 * @param viewEntity ViewEntity
	 * @return 如果要处理关闭应用程序，请return true，否则API会执行默认操作
	 */
	public boolean onCloseApp(ViewEntity viewEntity) {
		// Default false leaves app closing to the default handling unless a subclass overrides it.
		return false;
	}

	/**
	 * 用户点击下载时回调
	 * @param url 下载URL
	 * @param userAgent user-agent
	 * @param contentDisposition 内容处置
	 * @param mime mime类型，(如：image/png)
	 * @param contentLength 内容长度(字节)
	 * @return 如果要处理下载，请return true，否则API会执行默认操作
	 */
	public abstract boolean onDownloadStart(String url, String userAgent,
			String contentDisposition, String mime, long contentLength);

	/**
	 * 强制对设备进行横竖屏设置<br>
	 * {@link Configuration#ORIENTATION_LANDSCAPE}<br>
	 * {@link Configuration#ORIENTATION_PORTRAIT}<br>
	 * @param orientation 横屏或者竖屏
	 * @return 是否强制横竖屏
	 */
	public abstract boolean onRequestOrientation(int orientation);
	
	/**
	 * 开启或关闭全屏<br>
	 * @param full 是否全屏
	 * @param showStatus 是否显示状态栏
	 * @return 是否全屏
	 */
	public boolean onRequestFullScreen(boolean full, boolean showStatus) {
		// Default false, so no full-screen request is taken over unless this is overridden.
		return false;
	}
	
	/**
	 * 请求窗口获取焦点<br>
	 * <pre>
	 * <code>
	 * InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	 * imm.showSoftInput(view, 0);
	 * </code>
	 * </pre>
	 * 用户可以自行处理
	 * @param view 窗口
	 */
	public abstract void onRequestFocus(View view);

	/**
	 * 开启一个 Chromium客户端 全屏支持<br>
	 * <ol>
	 * <li>使用最大化FrameLayout去处理全屏视图</li> <li>在onHideCustomView中手动释放CustomView</li>
	 * </ol>
	 * @param view 全屏视图
	 * @param orientation 视图方向
	 * @param cb 回调
	 * @return 如果要处理全屏，请return true，否则API会执行默认操作
	 */
	public abstract boolean onShowCustomView(View view, int orientation, WebChromeClient.CustomViewCallback cb);

	/**
	 * 隐藏视图
	 * @return 如果要处理隐藏，请return true，否则API会执行默认操作
	 */
	public abstract boolean onHideCustomView();

	/**
	 * 全屏播放视频时的Loading动画
	 * @return 用户系统提供的View，或者Activity Context inflate
	 */
	public abstract View getVideoLoadingProgressView();

	/**
	 * 地理位置权限改变<br>
	 * <pre>
	 * <code>
	 * callback.invoke(origin, true, true);
	 * return true;
	 * </code>
	 * </pre>
	 * @param origin 地理位置来源
	 * @param callback 回调
	 * @return 如果要替换地理位置处理，请return true
	 * {@link GeolocationPermissions.Callback#invoke(String, boolean, boolean)}
	 */
	public abstract boolean onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

	/**
	 * 拦截应用内所有请求, 将返回值给引擎<br>
	 * 
	 * @param url 原始Url
	 * @param body post表单值
	 * @return 返回引擎需要的内容，如果为null则不变，应用应自行处理返回值
	 */
	public abstract RESResponse shouldInterceptRequest(String url, String body);

	/**
	 * 引擎Log输出<br>
	 * @param type 消息类型
	 * @param args 消息内容
	 */
	public void onAcwLog(int type, String args) {
	}

    /**
     * Final, so subclasses cannot bypass the mapping: every engine request reaches
     * shouldInterceptRequest with only its URL. The body passed is always the empty string, never
     * null, whatever the request holds.
     */
    @Override
	public final RESResponse handle(RESRequest request) {
		return shouldInterceptRequest(request.getUrl(), "");
	}

	/**
	 * Final, so engine log lines always go to onAcwLog, which does nothing unless overridden.
	 */
	@Override
	public final void onEngineLog(int type, String message) {
		onAcwLog(type, message);
	}
}
