/*
 * Hashes UTF-8 text with SHA-1 and returns the digest as lower-case hex through MD5Util.toHex.
 */
package com.lanveria.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1 {

	/** The SHA-1 of the UTF-8 text, as lower-case hex. */
	public static String Encrypt(String text) {
		try {
			// getBytes with a charset name declares UnsupportedEncodingException, but Java always
			// supports UTF-8 and SHA-1, so both catches only rethrow unchecked.
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			return MD5Util.toHex(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
