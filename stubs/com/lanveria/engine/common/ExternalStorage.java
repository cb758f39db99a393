/*
 * Stand-in for the native Lua engine's external storage helper: it deletes the update folder
 * the engine keeps on external storage.
 */
package com.lanveria.engine.common;

import android.os.Environment;

import com.lanveria.engine.made.AppActivity;

import java.io.File;

public class ExternalStorage {
	public static void clearStorageUpdateWhenAppInstall(boolean clear) {
		if (!clear || AppActivity.getInstance() == null) {
			return;
		}
		delete(new File(Environment.getExternalStorageDirectory(),
				"." + AppActivity.getInstance().getPackageName() + "/update"));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
