package com.lanveria.entity.common;

import android.content.Context;

/**
 * The app's logger over android.util.Log. Nothing is written until init turns it on with a
 * level above 0 (AppGameBase passes 1 for debug builds, 0 otherwise).
 */
public class Log {
	private static int sLevel = 0;

	public static void init(Context context, int level) {
		sLevel = level;
	}

	public static void i(String tag, String msg) {
		if (sLevel > 0) android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void i(Object tag, String msg) {
		i(tag.getClass().getSimpleName(), msg);
	}

	public static void d(String tag, String msg) {
		if (sLevel > 0) android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (sLevel > 0) android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (sLevel > 0) android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, Throwable tr) {
		if (sLevel > 0) android.util.Log.e(tag, String.valueOf(tr), tr);
	}
}
