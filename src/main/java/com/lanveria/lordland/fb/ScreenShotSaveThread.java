/*
 * Writes a screenshot bitmap to disk as a PNG on its own thread, copies the file beside it, and
 * then notifies Lua with the saved path. The caller builds the thread with a bitmap and starts it.
 * Lua is notified only after the write and the copy call have returned, and an IOException skips
 * the notification.
 */
package com.lanveria.lordland.fb;

import android.graphics.Bitmap;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class ScreenShotSaveThread extends Thread {

	private final Bitmap bitmap;

	ScreenShotSaveThread(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		// A null bitmap ends the thread without writing anything or notifying Lua.
		if (null == bitmap) {
			return;
		}
		final String filePath = AppGameBase.mActivity.mImagePath
				+ "MatchScreenShot.png";

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);

			if (null != fos) {
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();

				// keep a copy of the screenshot next to the original
				File file = new File(filePath);
				File targetFile = new File(
						AppGameBase.mActivity.mImagePath
								+ "MatchScreenShot_copy.png");
				LuaCallManager.copy_img(file, targetFile);

				AppGameBase.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						Dict.setString("MacthScreenShot", "path", filePath);
						Sys.callLua("NativeEvent.MacthScreenShotComplete");
					}
				});
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
