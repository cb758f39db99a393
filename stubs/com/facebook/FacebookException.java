/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service this machine cannot reach).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
