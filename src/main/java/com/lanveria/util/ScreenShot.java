package com.lanveria.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanveria.lordland.fb.AppGameBase;

import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {

	/**
	 * The region (x, y, w, h) of the game screen. Without a GL renderer to read pixels from, the
	 * activity's window (its decor view) is drawn into the bitmap. Call on the UI thread.
	 */
	public static Bitmap createMatchBitmapFromGLSurface(int x, int y, int w, int h) {
		View view = AppGameBase.mActivity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-x, -y);
		view.draw(canvas);
		return bitmap;
	}

	/** Writes the bitmap as ScreenShot.png under the image path; returns its path, or null. */
	public String saveBitmap(Bitmap bitmap) {
		String path = AppGameBase.mActivity.mImagePath + "ScreenShot.png";
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos) ? path : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
