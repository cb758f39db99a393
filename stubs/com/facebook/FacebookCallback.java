/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service this machine cannot reach).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
