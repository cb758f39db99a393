/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service this machine cannot reach).
 * The current token is the one the last login answer carried, until logOut.
 */
package com.facebook;

import java.util.Date;

public class AccessToken {
	private static AccessToken sCurrent;
	private final String mToken;
	private final String mUserId;
	private final Date mExpires;

	public AccessToken(String token, String userId, Date expires) {
		mToken = token;
		mUserId = userId;
		mExpires = expires;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return sCurrent;
	}

	public static synchronized void setCurrentAccessToken(AccessToken token) {
		sCurrent = token;
	}

	public String getToken() {
		return mToken;
	}

	public String getUserId() {
		return mUserId;
	}

	public boolean isExpired() {
		return new Date().after(mExpires);
	}

	@Override
	public String toString() {
		return "{AccessToken userId:" + mUserId + " expires:" + mExpires + "}";
	}
}
