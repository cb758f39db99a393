/*
 * Bridges download-manager callbacks to Lua. Each callback copies its arguments into a Dict
 * namespace named after the event and then calls the matching NativeEvent function. Both steps run
 * inside one Runnable on the Lua thread, so the values are in place before the Lua function reads
 * them. The listener holds no state of its own.
 */
package com.lanveria.lordland.fb;

import com.lanveria.download.ResumableDownloadManager;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;

class LuaDownloadListener extends ResumableDownloadManager.DownloadEventListener {

	@Override
	public void onError(final String url, final int errorCode) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				Dict.setString("onDownloadError", "url", url);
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
				// The save path reaches Lua under the key fileName, not savePath.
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
