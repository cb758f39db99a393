/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service this machine cannot reach).
 * The CallbackManager that Factory.create() makes. Each stand-in dialog registers its callback
 * under its request code; onActivityResult turns the dialog's answer into one call of it:
 * onError when the answer carries an error text, else onSuccess on RESULT_OK, else onCancel.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackRegistry implements CallbackManager {
	/** Request codes the stand-in dialogs start their activity with. */
	public static final int REQUEST_LOGIN = 0xFB01;
	public static final int REQUEST_SHARE = 0xFB02;
	public static final int REQUEST_GAME_REQUEST = 0xFB03;
	/** Error text in a dialog's answer. */
	public static final String EXTRA_ERROR = "error";

	private final Map<Integer, Answer<?>> mAnswers = new HashMap<Integer, Answer<?>>();

	public void register(int requestCode, Answer<?> answer) {
		mAnswers.put(requestCode, answer);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Answer<?> answer = mAnswers.get(requestCode);
		if (answer == null) {
			return false;
		}
		answer.deliver(resultCode, data == null ? new Intent() : data);
		return true;
	}

	/** A dialog's answer for one callback; result builds the value onSuccess gets. */
	public abstract static class Answer<R> {
		private final FacebookCallback<R> mCallback;

		protected Answer(FacebookCallback<R> callback) {
			mCallback = callback;
		}

		protected abstract R result(Intent data);

		void deliver(int resultCode, Intent data) {
			String error = data.getStringExtra(EXTRA_ERROR);
			if (error != null) {
				mCallback.onError(new FacebookException(error));
			} else if (resultCode == Activity.RESULT_OK) {
				mCallback.onSuccess(result(data));
			} else {
				mCallback.onCancel();
			}
		}
	}
}
