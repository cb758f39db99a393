package com.lanveria.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanveria.lordland.fb.AppGameBase;

/** Device and SIM facts for Lua, read from the game activity's TelephonyManager and WifiManager. */
public class SimUtil {

	private static TelephonyManager telephony() {
		return (TelephonyManager) AppGameBase.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The IMEI/MEID; where the system refuses it (Android 10+), the device's ANDROID_ID. */
	public static String getDeviceId() {
		String id = null;
		try {
			id = telephony().getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(AppGameBase.mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	public static String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) AppGameBase.mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info == null ? "" : info.getMacAddress();
	}

	/** TelephonyManager.PHONE_TYPE_*: 0 none, 1 GSM, 2 CDMA, 3 SIP. */
	public static int getSimType() {
		return telephony().getPhoneType();
	}

	/** The SIM's operator code, MCC+MNC (e.g. "46601"). */
	public static String getSimOperator() {
		return telephony().getSimOperator();
	}

	/** The SIM's operator name (the service provider name). */
	public static String getSimNameOperator() {
		return telephony().getSimOperatorName();
	}
}
