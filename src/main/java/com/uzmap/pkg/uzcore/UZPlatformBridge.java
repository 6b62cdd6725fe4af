/*
 * A process-wide broadcast receiver that relays download-complete, system-dialog-close and, once
 * enabled, connectivity broadcasts to registered listeners. getInstance creates the single
 * instance on the application context. registerReceiver starts listening with the base filter, and
 * setNetworkListening re-registers it with or without the connectivity action. getNetworkType
 * caches the current network state on its first call and turns network listening on, so later
 * connectivity broadcasts refresh the cache. destroy unregisters the receiver and clears the
 * singleton.
 */
package com.uzmap.pkg.uzcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.evdavex.common.util.HandlerList;
import com.evdavex.core.util.StringUtil;
import com.evdavex.network.NetworkState;

public class UZPlatformBridge extends BroadcastReceiver {
	private static UZPlatformBridge instance;
	private Context context;

	private HandlerList<BridgeListener> listeners;

	private NetworkState networkInfo;
	private boolean networkListening;
	private String operatorName;

	private UZPlatformBridge(Context cxt) {
		// The application context is kept, so the singleton holds no activity.
		context = cxt.getApplicationContext();
		listeners = new HandlerList<BridgeListener>();
	}

	public synchronized static UZPlatformBridge getInstance(Context cxt) {
		if (instance == null) {
			instance = new UZPlatformBridge(cxt);
		}

		return instance;
	}

	private static void unregister(Context context, BroadcastReceiver r) {
		context.unregisterReceiver(r);
	}

	private static void register(Context context, BroadcastReceiver r,
								 IntentFilter filter) {
		// From API 33 the receiver is registered as not exported, so only broadcasts from this app
		// reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(r, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(r, filter);
		}
	}

	private IntentFilter createFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("UZMAP.DOWNLOAD.COMPLETE");
		filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");

		return filter;
	}

	public synchronized void registerReceiver() {
		IntentFilter filter = createFilter();
		register(context, instance, filter);
	}

	public void addListener(BridgeListener l) {
		// Adding the same listener twice has no effect.
		if (listeners.contains(l)) {
			return;
		}
		listeners.add(l);
	}

	public void setNetworkListening(boolean enable) {
		if (networkListening == enable) {
			return;
		}

		// Does nothing after destroy has cleared the singleton.
		if (instance == null) {
			return;
		}

		// The receiver must already be registered, since unregisterReceiver throws
		// IllegalArgumentException for an unregistered receiver.
		unregister(context, instance);

		networkListening = enable;
		IntentFilter filter = createFilter();

		if (enable) {
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		}

		register(context, instance, filter);
	}

	public synchronized void destroy() {
		if (instance == null) {
			return;
		}

		unregister(context, instance);
		instance = null;
	}

	public void removeListener(BridgeListener l) {
		listeners.remove(l);
	}

	public String getNetworkType() {
		if (networkInfo != null) {
			return networkInfo.getType();
		}

		networkInfo = NetworkState.current();
		// The first call also enables connectivity broadcasts, which keep the cached state current
		// from then on.
		setNetworkListening(true);

		return networkInfo.getType();
	}

	public String getOperatorName() {
		if (!StringUtil.isEmpty(operatorName)) {
			return operatorName;
		}
		operatorName = UZCoreUtil.getMobileOperatorName();
		// "unknown" is stored as "none". A null or empty result is fetched again on the next call.
		if ("unknown".equals(operatorName)) {
			operatorName = "none";
		}
		return operatorName;
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		if (intent == null) {
			return;
		}

		String action = intent.getAction();

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

			final NetworkState info = NetworkState.current();

			// Compares by identity, so listeners are notified only when current() returns a
			// different object from the cached one.
			if (networkInfo == info) {
				return;
			}

			networkInfo = info;

			if (listeners == null) {
				return;
			}

			for (BridgeListener l : listeners) {
				l.onNetworkChanged(info.isConnected(), info.getType());
			}
		} else if ("UZMAP.DOWNLOAD.COMPLETE".equals(action)) {
			if (listeners == null) {
				return;
			}

			for (BridgeListener l : listeners) {
				l.onDownloadComplete(intent);
			}
		} else if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
			if (listeners == null) {
				return;
			}

			for (BridgeListener l : listeners) {
				l.onHomeKeyPress(intent);
			}
		}
	}
}
