/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service this machine cannot reach).
 * The share dialog is an activity started for result (action ACTION_SHARE, request code
 * CallbackRegistry.REQUEST_SHARE, the content's fields as extras). Its RESULT_OK answer may carry
 * the post id.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackRegistry;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
	public static final String ACTION_SHARE = "com.facebook.standin.SHARE";
	public static final String EXTRA_POST_ID = "post_id";

	private final Activity mActivity;

	public ShareDialog(Activity activity) {
		mActivity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		((CallbackRegistry) callbackManager).register(CallbackRegistry.REQUEST_SHARE, new CallbackRegistry.Answer<Sharer.Result>(callback) {
			@Override
			protected Sharer.Result result(Intent data) {
				return new Sharer.Result(data.getStringExtra(EXTRA_POST_ID));
			}
		});
	}

	public void show(ShareContent content) {
		Intent intent = new Intent(ACTION_SHARE);
		if (content != null) {
			intent.putExtras(content.toBundle());
		}
		mActivity.startActivityForResult(intent, CallbackRegistry.REQUEST_SHARE);
	}
}
