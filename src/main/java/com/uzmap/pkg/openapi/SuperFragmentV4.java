/*
 * A support-library Fragment with the same behaviour as SuperFragment. It owns one SuperWebview
 * created in onCreate or onCreateView, starts it at the start URL, and forwards back presses,
 * scripts, events and API listener calls to it. HTML5 listener registration goes through
 * APIEventCenter, keyed by the host Activity.
 */
package com.uzmap.pkg.openapi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * SDK API 的v4包Fragment封装
 */
@Deprecated
public abstract class SuperFragmentV4 extends Fragment {

	/**
	 * Null before onCreate and after onDestroy; each forwarding method checks for null and then
	 * does nothing.
	 */
	private SuperWebview webview;

    public SuperWebview getSuperWebview() {
        return webview;
    }

	/**
	 * 替代默认Activity#onBackPressed的方法<br>
	 * @return 返回true标识需要拦截，无需处理返回事件，返回false则会执行默认请求
	 */
	public boolean windowBack() {
        // With no webview, false lets the default back handling run.
        if (webview != null) {
            return webview.windowBack();
        }
        return false;
	}

	/**
	 * 添加一个H5事件监听<br><br>
	 * 需要调用removeHtml5EventListener移除，不然内存会泄露
	 * @see APIEventCenter#addHtml5EventListener(Context, Html5EventListener)
	 */
	public final void addHtml5EventListener(Html5EventListener html5EventListener) {
		// A null listener is ignored by APIEventCenter. get() must not return null, so
		// APIEventCenter.init has to run first.
		APIEventCenter.get().addHtml5EventListener(this.getActivity(), html5EventListener);
	}

	/**
	 * 移除一个H5事件监听
	 * @see APIEventCenter#removeHtml5EventListener(Context, Html5EventListener)
	 */
	public final void removeHtml5EventListener(Html5EventListener html5EventListener) {
		if (html5EventListener == null) {
			return;
		}
		APIEventCenter.get().removeHtml5EventListener(this.getActivity(), html5EventListener);
	}

	/**
	 * 移除所有H5事件监听
	 * @see APIEventCenter#removeAllHtml5EventListener(Context)
	 */
	public final void removeAllHtml5EventListener() {
		// Drops the whole listener list stored for this fragment's Activity, including listeners
		// added by other fragments of that Activity.
		APIEventCenter.get().removeAllHtml5EventListener(this.getActivity());
	}

	/**
	 * 获取api初始加载的wgtUrl<br><br>
	 * 默认是file:///android_asset/widget/index.html
	 */
	public abstract String getStartUrl();

	/**
	 * 设置API的回调接口
	 * @param l api的回调接口
	 */
	public void setApiListener(APIListener l) {
		SuperWebview webview = this.webview;
		if (webview != null) {
			webview.setApiListener(l);
		}
	}

	/**
	 * 向H5发送事件
	 * @param eventName 事件名称
	 * @param extra 具体数据
	 */
	public final void sendEventToHtml5(String eventName, JSONObject extra) {
		SuperWebview webview = this.webview;
		if (webview != null) {
			webview.sendEvent(new EventEntity(eventName, extra));
		}
	}

    /**
     * 执行javascript脚本
     * @param script javascript脚本
     */
    public final void evaluateJavascript(String script) {
        evaluateJavascript(null, script);
    }

    /**
     * 执行javascript脚本
     * @param frameName 执行脚本的frame名称
     * @param script javascript脚本
     */
    public final void evaluateJavascript(final String frameName, final String script) {
        evaluateJavascript(frameName, null, script);
    }

    /**
     * 执行javascript脚本
     * @param frameName 执行脚本的frame名称
     * @param windowName 执行脚本的window名称
     * @param script javascript脚本
     */
    public final void evaluateJavascript(final String frameName, final String windowName, final String script) {
        // The local copy keeps the null check and the call on the same reference, even if
        // onDestroy clears the field in between.
        SuperWebview webview = this.webview;
        if (webview != null) {
            webview.evaluateJavascript(frameName, windowName, script);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so setApiListener and the other forwarding calls work before the view
        // exists. onCreateView creates the webview only if this has not run.
        if (webview == null) {
            webview = new SuperWebview(getActivity(), null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (webview == null) {
            webview = new SuperWebview(getActivity(), null);
        }
        String start = this.getStartUrl();
        if (start == null) {
            start = "file:///android_asset/widget/index.html";
        }
        // Runs on every onCreateView, so a recreated view loads the start URL again in the same
        // webview.
        webview.start(start);

        return webview;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paused after the superclass, mirroring onResume, which resumes the webview before the
        // superclass.
        if (webview != null) {
            webview.onPause();
        }
    }

    @Override
    public void onResume() {
        if (webview != null) {
            webview.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (webview != null) {
            // Destroyed before super.onDestroy and then cleared, so later calls to the forwarding
            // methods do nothing.
            webview.destroy();
            webview= null;
        }
        super.onDestroy();
    }

}
