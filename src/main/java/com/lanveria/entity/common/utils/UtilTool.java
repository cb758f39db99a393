package com.lanveria.entity.common.utils;

import android.widget.Toast;

import com.lanveria.lordland.fb.AppGameBase;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UtilTool {

	/** The activity's string for resId. */
	public static String getMsg(int resId) {
		return AppGameBase.mActivity.getString(resId);
	}

	public static void showToast(int resId) {
		Toast.makeText(AppGameBase.mActivity, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(String text) {
		Toast.makeText(AppGameBase.mActivity, text, Toast.LENGTH_SHORT).show();
	}

	/** The digest of text's UTF-8 bytes with algorithm (e.g. "SHA1", "MD5") as lower-case hex; null if the algorithm is unknown. */
	public static String encodeString(String algorithm, String text) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
