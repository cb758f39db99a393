/*
 * Parses a JSON message carrying imgName and imgUrl and makes sure that image is saved under the
 * activity's image path. If the image is already there, it is reported at once; otherwise a
 * ThreadTask downloads and saves it in the background and reports the result once the task's UI
 * step runs. A URL of five characters or fewer, or a message that fails to parse, is reported as a
 * failure. All reports go through sendImageName, which passes the name plus ".png" on success or
 * null on failure to Lua.
 */
package com.lanveria.entity.images;

import android.graphics.Bitmap;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.php.PHPPost;
import com.lanveria.lordland.fb.AppGameBase;
import com.lanveria.lordland.fb.LuaCallManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadImage {
	private String imageName = "";
	private String imageUrl;
	private boolean savesucess = false;

	public DownLoadImage() {

	}

	public DownLoadImage(String message) {
	}

	public void doDownLoadPic(String message) {
		final String strImagPath = AppGameBase.mActivity.getImagePath();
		try {
			JSONObject obj = new JSONObject(message);
			imageName = obj.getString("imgName");
			imageUrl = obj.getString("imgUrl");
			// The length check rejects near-empty URLs: a five-character value such as "abcde"
			// goes to the failure branch without any network call.
			if (imageUrl.length() > 5) {

				if (SDTools.isExist(AppGameBase.mActivity, strImagPath,
						imageName)) {
					sendImageName(true);
				} else {

					ThreadTask.start(AppGameBase.mActivity, null, false,
							new OnThreadTask() {

								// This holds the result of this one download. It is written by
								// onThreadRun and read by onAfterUIRun, and it shadows the outer
								// field.
								boolean savesucess = false;

								@Override
								public void onThreadRun() {
									Bitmap bitmap = PHPPost.loadPic(imageUrl);
									if (bitmap != null) {
										Log.d("DEBUG", "big width = "
												+ bitmap.getWidth()
												+ " height = "
												+ bitmap.getHeight());

										savesucess = SDTools.saveBitmap(
												AppGameBase.mActivity,
												strImagPath, imageName, bitmap);

										// Recycling frees the pixel memory once saving is done, so
										// the bitmap must not be used after this line.
										bitmap.recycle();
									}
								}

								@Override
								public void onAfterUIRun() {
									sendImageName(savesucess);
								}

								@Override
								public void onUIBackPressed() {

								}
							});

				}
			} else {
				savesucess = false;
				sendImageName(savesucess);
			}
		} catch (JSONException e) {

			savesucess = false;
			sendImageName(savesucess);
		}
	}

	public void sendImageName(final boolean savesucess) {

		// The runnable reads the imageUrl and imageName fields when it runs on the Lua thread, not
		// when it is posted.
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				if (savesucess) {
					LuaCallManager.onImageDownloadComplete(imageUrl, imageName
							+ ".png");
				} else {
					LuaCallManager.onImageDownloadComplete(imageUrl, null);
				}
			}
		});
	}
}
