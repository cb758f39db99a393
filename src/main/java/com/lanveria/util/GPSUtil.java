package com.lanveria.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.lanveria.lordland.fb.AppGameBase;

public class GPSUtil {

	/**
	 * The last known position as "latitude,longitude", from GPS if it has one, else from the
	 * network; "" when no provider knows one or location access is not granted.
	 */
	public static String getGPSPos() {
		LocationManager lm = (LocationManager) AppGameBase.mActivity.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null) {
				loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (loc != null) {
				return loc.getLatitude() + "," + loc.getLongitude();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return "";
	}
}
