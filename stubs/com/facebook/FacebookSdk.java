/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service this machine cannot reach).
 * sdkInitialize only records that it ran.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
	private static boolean sInitialized;

	public static void sdkInitialize(Context context) {
		sInitialized = true;
		Log.i("FacebookSdk", "sdkInitialize");
	}

	public static boolean isInitialized() {
		return sInitialized;
	}
}
