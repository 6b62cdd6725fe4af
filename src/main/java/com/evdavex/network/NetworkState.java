/*
 * Reads the active network once through ConnectivityManager and keeps the answer in an immutable
 * object. Nothing updates it afterwards, so callers call current() again to get a fresh state.
 */
package com.evdavex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.evdavex.EvdavexCore;

/**
 * A snapshot of the active network: connected or not, and its type ("wifi", "ethernet", "2g",
 * "3g", "4g", "5g", "none" or "unknown").
 */
public class NetworkState {

	private final boolean connected;
	private final String type;

	private NetworkState(boolean connected, String type) {
		this.connected = connected;
		this.type = type;
	}

	@SuppressWarnings("deprecation")
	public static NetworkState current() {
		Context context = EvdavexCore.getContext();
		// A missing context or missing service gives the same disconnected "none" state as having
		// no network.
		ConnectivityManager cm = context != null
				? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		if (info == null || !info.isConnected()) {
			return new NetworkState(false, "none");
		}
		return new NetworkState(true, typeOf(info));
	}

	@SuppressWarnings("deprecation")
	private static String typeOf(NetworkInfo info) {
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "wifi";
		case ConnectivityManager.TYPE_ETHERNET:
			return "ethernet";
		case ConnectivityManager.TYPE_MOBILE:
			// Mobile subtypes map to generations: the listed older ones give 2g, LTE gives 4g, NR
			// gives 5g and UNKNOWN gives unknown. Every other subtype, such as UMTS or HSPA,
			// counts as 3g.
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2g";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4g";
			case TelephonyManager.NETWORK_TYPE_NR:
				return "5g";
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return "unknown";
			default:
				return "3g";
			}
		default:
			// Other transports, such as Bluetooth or VPN, report "unknown" even while connected.
			return "unknown";
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public String getType() {
		return type;
	}
}
