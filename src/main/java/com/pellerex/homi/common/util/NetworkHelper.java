/*
 * Answers whether the device has an active network that is currently connected. It asks the system
 * ConnectivityManager of the Context given at construction.
 */
package com.pellerex.homi.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkHelper {

	private Context mContext;

	public NetworkHelper(Context context) {
		mContext = context;
	}

	/**
	 * 是否有已连接的网络
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both count as offline.
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}
		return false;
	}
}
