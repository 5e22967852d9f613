/*
 * Reports whether the device has a connected active network. It also records that network's kind
 * in a static field, preferring Wi-Fi over mobile when naming it.
 */
package com.zenvaria.app.readingpen.booyue.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkState {
	/**
	 * Holds "unknown" until isAvailable first finds a connection. After that it keeps the last
	 * connected kind, possibly "", and is not reset when a later check finds no connection.
	 */
	public static String NETWORK_NAME = "unknown";
	
	/**
	 * 检查是否有可用网络
	 * @param context 
	 * @return
	 */
	public static boolean isAvailable(Context context) {
		// A null context returns false without touching NETWORK_NAME.
		if (context == null) {
			return false;
		}
		boolean isAvailable = false;
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cManager != null) {
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info != null) {
				if (info.isConnected()) {
					isAvailable = true;
					NETWORK_NAME = getTypeName(cManager);
				}
			}
		}
		return isAvailable;
	}
	
	/**
	 * 获取网络类型的名称
	 * @param connectManager
	 * @return
	 */
	private static String getTypeName(ConnectivityManager connectManager) {
		// Each type's NetworkInfo is null-checked before reading its state. Wi-Fi wins when both
		// are connected or connecting, and CONNECTING counts as up. The result is "" when neither
		// is, e.g. on another transport.
		String name = "";
		NetworkInfo.State wifiState = NetworkInfo.State.UNKNOWN;
		if (connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
			wifiState = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		}
		NetworkInfo.State mobileState = NetworkInfo.State.UNKNOWN;
		if (connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			mobileState = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		}

		if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
			name = "WIFI";
		} else if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING) {
			name = "MOBILE";
		}
		return name;
	}
}
