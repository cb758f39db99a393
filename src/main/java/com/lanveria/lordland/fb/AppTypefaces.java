package com.lanveria.lordland.fb;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Simple helper class to cache and retrieve typefaces used within the app
 */
public class AppTypefaces {

	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static Typeface get(Context c, String assetPath) {
		// The lock covers both the check and the insert, so each asset is loaded once. A null
		// assetPath throws, because Hashtable rejects null keys.
		synchronized (cache) {
			if (!cache.containsKey(assetPath)) {
				Typeface t = Typeface.createFromAsset(c.getAssets(), assetPath);
				cache.put(assetPath, t);
			}
			return cache.get(assetPath);
		}
	}
}
