/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service this machine cannot reach).
 * The error of a Graph request: the HTTP status (-1 when there was no answer) and the text.
 */
package com.facebook;

public class FacebookRequestError {
	private final int mStatusCode;
	private final String mMessage;

	public FacebookRequestError(int statusCode, String message) {
		mStatusCode = statusCode;
		mMessage = message;
	}

	public int getRequestStatusCode() {
		return mStatusCode;
	}

	public String getErrorMessage() {
		return mMessage;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError httpStatus:" + mStatusCode + " message:" + mMessage + "}";
	}
}
