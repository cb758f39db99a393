/*
 * Passes each download event to Lua the same way LuaDownloadListener does, with identical Dict
 * namespaces and NativeEvent function names, so the Lua side gets the same events whichever
 * listener is registered. Every callback posts one Runnable to the Lua thread that writes its
 * arguments and then calls Lua.
 */
package com.lanveria.lordland.fb;

import com.lanveria.download.ResumableDownloadManager;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;

class LuaDownloadListenerAlt extends ResumableDownloadManager.DownloadEventListener {

	@Override
	public void onError(final String url, final int errorCode) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				Dict.setString("onDownloadError", "url", url);
				// errorCode is stored as an int next to the url so the Lua handler can tell which
				// download failed.
				Dict.setInt("onDownloadError", "errorCode", errorCode);
				Sys.callLua("NativeEvent.onDownloadError");
			}
		});
	}

	@Override
	public void onFinish(final String url, final String savePath) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				Dict.setString("onDownloadFinish", "url", url);
				// savePath reaches Lua as fileName under onDownloadFinish.
				Dict.setString("onDownloadFinish", "fileName", savePath);
				Sys.callLua("NativeEvent.onDownloadFinish");
			}
		});
	}

	@Override
	public void onPause(final String url) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				Dict.setString("onDownloadPause", "url", url);
				Sys.callLua("NativeEvent.onDownloadPause");
			}
		});
	}

	@Override
	public void onProgressUpdate(final String url, final int progress) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				Dict.setString("onDownloadProgressUpdate", "url", url);
				// progress is passed through unchanged as an int; its range is set by the download
				// manager.
				Dict.setInt("onDownloadProgressUpdate", "progress", progress);
				Sys.callLua("NativeEvent.onDownloadProgressUpdate");
			}
		});
	}

	@Override
	public void onStart(final String url) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				Dict.setString("onDownloadStart", "url", url);
				Sys.callLua("NativeEvent.onDownloadStart");
			}
		});
	}

}
