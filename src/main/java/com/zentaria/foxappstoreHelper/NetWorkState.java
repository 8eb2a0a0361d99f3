/*
 * Reports the active connection type and the first non-loopback address of the device.
 */
package com.zentaria.foxappstoreHelper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 网络状态
 */
public class NetWorkState {

	/**
	 * @return -1 无网络, 0 移动网络, 1 WIFI
	 */
	public static int getNetWorkConnectType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as -1.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Any connected type other than WIFI, such as mobile, gives 0.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
	}

	/**
	 * @return 本机IP地址,没有时返回null
	 */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress()) {
						// The first non-loopback address in interface order is returned, whether
						// IPv4 or IPv6.
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}
