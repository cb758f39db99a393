/*
 * Drives Lua's UpLoadImage through a gallery pick. pick starts the Lua call, checks that an
 * ACTION_PICK activity was started, answers it with the given result, waits for the completion
 * event and returns the result code. A picked 8x8 PNG must be copied under the image path with the
 * name from the UploadImage table; a cancel reports 0.
 */
package com.lanveria.entity.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.lordland.fb.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;

public class SaveImageTest extends GameTestBase {

	/** Lua's UpLoadImage, then the gallery answers; returns the result code reported to Lua. */
	private int pick(int resultCode, Intent answer) {
		Sys.luaCalls.clear();
		// The value under UploadImage comes back as jsonData and names the saved file, avatar.png.
		Dict.setString("UploadImage", "UploadImage", "avatar");
		lua("UpLoadImage");
		IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		// The answer is delivered to the activity as the gallery's result for the pick intent.
		shadowOf(game).receiveResult(asked.intent, resultCode, answer);
		assertTrue(waitForLua("NativeEvent.onImageUploadComplete"));
		assertEquals("avatar", Dict.getString("ImageUploadComplete", "jsonData"));
		return Dict.getInt("ImageUploadComplete", "result", -9);
	}

	@Test
	public void aPickedPhotoIsSavedUnderTheImagePath() throws Exception {
		File photo = new File(game.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// A picked file gives result 1 and the path of the copy: getImagePath followed directly by
		// avatar.png, so the image path ends in a separator.
		assertEquals(1, pick(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo))));
		String path = Dict.getString("ImageUploadComplete", "path");
		assertEquals(game.getImagePath() + "avatar.png", path);
		assertTrue(new File(path).length() > 0);

		// A cancel reports 0, and pick still checks that jsonData was echoed.
		assertEquals(0, pick(Activity.RESULT_CANCELED, null));
	}
}
