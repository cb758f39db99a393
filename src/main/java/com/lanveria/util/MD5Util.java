package com.lanveria.util;

import com.lanveria.engine.made.Dict;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The patch update's check of the merged APK: Lua gives the file (patchUpdate.newApkPath, the path
 * PatchApkInstall installs) and its expected MD5 (patchUpdate.md5); the answer is written to
 * patchUpdate.md5Result: 1 when they match, 0 when not or the file cannot be read.
 */
public class MD5Util {

	public static void startVerify() {
		String path = Dict.getString("patchUpdate", "newApkPath");
		String expected = Dict.getString("patchUpdate", "md5");
		String actual = fileMD5(path);
		boolean ok = actual != null && actual.equalsIgnoreCase(expected);
		Dict.setInt("patchUpdate", "md5Result", ok ? 1 : 0);
	}

	/** Lower-case hex MD5 of the file, or null if it cannot be read. */
	private static String fileMD5(String path) {
		if (path == null) {
			return null;
		}
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			return toHex(md.digest());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
