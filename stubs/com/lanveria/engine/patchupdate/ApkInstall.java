/*
 * Stand-in for the native Lua engine's installer of a merged APK: it only logs.
 */
package com.lanveria.engine.patchupdate;

public class ApkInstall {
	public void startInstall(String newApkPath) {
		System.out.println("ApkInstall.startInstall " + newApkPath);
	}
}
