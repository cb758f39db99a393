/*
 * Helpers over files: checking and writing name.png images in a folder, copying packaged images
 * out of assets/images, checking whether a folder is empty, deleting a path and checking external
 * storage state.
 */
package com.lanveria.entity.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image files under the image path. An image called name is stored as dir/name.png.
 */
public class SDTools {

	public static boolean isExist(Context context, String dir, String name) {
		// The same dir/name.png path that saveBitmap writes.
		return new File(dir, name + ".png").exists();
	}

	public static boolean saveBitmap(Context context, String dir, String name, Bitmap bitmap) {
		File file = new File(dir, name + ".png");
		// Creates the folder first, so dir need not exist yet.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality 100 is ignored; the result is false when the bitmap
			// could not be encoded.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return ok;
		} catch (IOException e) {
			Log.e("SDTools", e);
			return false;
		}
	}

	/**
	 * Copies the images packaged under assets/images into imagePath, skipping those already there.
	 */
	public static void batchSaveBmp(Context context, String imagePath) {
		try {
			// Only files directly under assets/images are listed.
			String[] names = context.getAssets().list("images");
			for (String name : names) {
				File file = new File(imagePath, name);
				// Skipping existing files keeps images saved earlier under the same name.
				if (file.exists()) continue;
				file.getParentFile().mkdirs();
				InputStream in = context.getAssets().open("images/" + name);
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.close();
				in.close();
			}
		} catch (IOException e) {
			// Any failure stops the remaining copies; files copied before it stay.
			Log.e("SDTools", e);
		}
	}

	/** True when the folder is missing or holds no files. */
	public static boolean isFolderEmpty(String path) {
		String[] list = new File(path).list();
		// list is null when the path is missing or is not a folder.
		return list == null || list.length == 0;
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static boolean isSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Checks the same mounted state as isSDCardExist.
	 */
	public static boolean isExternalStorageWriteable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
