package com.lanveria.entity.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.text.TextUtils;

import com.lanveria.lordland.fb.AppGameBase;

/**
 * The proxy of the current network (the APN proxy on mobile data) and the network type, from
 * ConnectivityManager.
 */
public class APNUtil {

	private static ProxyInfo getProxy(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getDefaultProxy();
	}

	public static boolean hasProxy(Context context) {
		return !TextUtils.isEmpty(getApnProxy(context));
	}

	public static String getApnProxy(Context context) {
		ProxyInfo proxy = getProxy(context);
		return proxy == null ? null : proxy.getHost();
	}

	public static int getApnPortInt(Context context) {
		ProxyInfo proxy = getProxy(context);
		return proxy == null ? 80 : proxy.getPort();
	}

	public static String getApnPort(Context context) {
		return "" + getApnPortInt(context);
	}

	/** "wifi" or "mobile" for the active network, "none" without one. */
	public static String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) AppGameBase.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) return "none";
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
