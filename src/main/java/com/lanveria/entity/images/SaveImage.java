package com.lanveria.entity.images;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.lordland.fb.AppGameBase;
import com.lanveria.lordland.fb.LuaCallManager;

import java.io.InputStream;

/**
 * Event 810 (UpLoadImage): lets the user pick a photo from the gallery and saves it as
 * <image path><name>.png, where name is Lua's data (the key when Lua gives none). The answer comes
 * back through AppGame.onActivityResult as event 1003. onImageUploadComplete gets 1 with the
 * file's path, or 0 when the user cancelled or the photo could not be saved; and Lua's data.
 */
public class SaveImage {
	// Not a code AppGameBase, AppGame or HandMachine handle when onActivityResult passes it on.
	private static final int REQUEST_CODE = 0x5a1e;
	private static SaveImage sPicking = null;

	private static final HandMachine.EventFunc ON_RESULT = new HandMachine.EventFunc() {
		@Override
		public void run(Object details) {
			// A timeout id of 1003 reaches this event too, with a Bundle.
			if (!(details instanceof Intent)) {
				return;
			}
			Intent data = (Intent) details;
			if (sPicking != null && data.getIntExtra("onRequestCode", 0) == REQUEST_CODE) {
				SaveImage picking = sPicking;
				sPicking = null;
				picking.onPicked(data.getIntExtra("onResultCode", Activity.RESULT_CANCELED), data.getData());
			}
		}
	};

	private final Activity mActivity;
	private final String mKey;
	private String mData;

	public SaveImage(Activity activity, String key) {
		mActivity = activity;
		mKey = key;
	}

	public void doPickPhotoFromGallery(String data) {
		mData = data;
		sPicking = this;
		HandMachine.getHandMachine().removeEventListener(HandMachine.HANDLER_APP_ACTIVITYRESULT, ON_RESULT);
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_APP_ACTIVITYRESULT, ON_RESULT);
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		mActivity.startActivityForResult(intent, REQUEST_CODE);
	}

	private void onPicked(int resultCode, final Uri uri) {
		if (resultCode != Activity.RESULT_OK || uri == null) {
			LuaCallManager.onImageUploadComplete(0, "", mData);
			return;
		}
		final String dir = AppGameBase.mActivity.getImagePath();
		final String name = TextUtils.isEmpty(mData) ? mKey : mData;
		ThreadTask.start(mActivity, null, false, new OnThreadTask() {
			boolean saved = false;

			@Override
			public void onThreadRun() {
				try {
					InputStream in = mActivity.getContentResolver().openInputStream(uri);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					saved = bitmap != null && SDTools.saveBitmap(mActivity, dir, name, bitmap);
				} catch (Exception e) {
					saved = false;
				}
			}

			@Override
			public void onAfterUIRun() {
				LuaCallManager.onImageUploadComplete(saved ? 1 : 0, saved ? dir + name + ".png" : "", mData);
			}

			@Override
			public void onUIBackPressed() {
			}
		});
	}
}
