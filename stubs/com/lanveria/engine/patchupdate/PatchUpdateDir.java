/*
 * Stand-in for the native Lua engine's patch-update folders: it creates the update folder.
 */
package com.lanveria.engine.patchupdate;

import com.lanveria.engine.made.AppActivity;

import java.io.File;

public class PatchUpdateDir {
	public static void createDir() {
		new File(AppActivity.getInstance().getFilesDir(), "update").mkdirs();
	}
}
