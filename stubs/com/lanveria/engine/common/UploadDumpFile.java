/*
 * Stand-in for the native Lua engine's crash-dump uploader: there is no native engine and so no
 * dump here; it only logs what it was asked.
 */
package com.lanveria.engine.common;

import android.content.Context;

public class UploadDumpFile {
	private static final UploadDumpFile sInstance = new UploadDumpFile();

	public static UploadDumpFile getInstance() {
		return sInstance;
	}

	public void execute(Context context, String appId) {
		System.out.println("UploadDumpFile.execute " + appId + ": no native dump to upload");
	}
}
