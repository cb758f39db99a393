/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service this machine cannot reach).
 * The game request dialog is an activity started for result (action ACTION_GAME_REQUEST, request
 * code CallbackRegistry.REQUEST_GAME_REQUEST, the content's fields as extras). Its RESULT_OK
 * answer carries the request id and the recipients.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackRegistry;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
	public static final String ACTION_GAME_REQUEST = "com.facebook.standin.GAME_REQUEST";
	public static final String EXTRA_REQUEST_ID = "request";
	public static final String EXTRA_RECIPIENTS = "recipients";

	private final Activity mActivity;

	public GameRequestDialog(Activity activity) {
		mActivity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		((CallbackRegistry) callbackManager).register(CallbackRegistry.REQUEST_GAME_REQUEST, new CallbackRegistry.Answer<Result>(callback) {
			@Override
			protected Result result(Intent data) {
				ArrayList<String> recipients = data.getStringArrayListExtra(EXTRA_RECIPIENTS);
				return new Result(data.getStringExtra(EXTRA_REQUEST_ID), recipients == null ? new ArrayList<String>() : recipients);
			}
		});
	}

	public void show(GameRequestContent content) {
		Intent intent = new Intent(ACTION_GAME_REQUEST);
		intent.putExtras(content.toBundle());
		mActivity.startActivityForResult(intent, CallbackRegistry.REQUEST_GAME_REQUEST);
	}

	public static class Result {
		private final String mRequestId;
		private final List<String> mRecipients;

		public Result(String requestId, List<String> recipients) {
			mRequestId = requestId;
			mRecipients = recipients;
		}

		public String getRequestId() {
			return mRequestId;
		}

		public List<String> getRequestRecipients() {
			return mRecipients;
		}
	}
}
