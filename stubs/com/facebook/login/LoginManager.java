/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service this machine cannot reach).
 * The login dialog is an activity started for result (action ACTION_LOGIN, request code
 * CallbackRegistry.REQUEST_LOGIN). Its RESULT_OK answer carries the token and user id (and, if
 * it has one, the expiry in epoch milliseconds) and makes them the current AccessToken.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackRegistry;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
	public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_TOKEN = "access_token";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_EXPIRES = "expires";

	private static LoginManager sInstance;

	public static synchronized LoginManager getInstance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		}
		return sInstance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		((CallbackRegistry) callbackManager).register(CallbackRegistry.REQUEST_LOGIN, new CallbackRegistry.Answer<LoginResult>(callback) {
			@Override
			protected LoginResult result(Intent data) {
				AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID),
						new Date(data.getLongExtra(EXTRA_EXPIRES, Long.MAX_VALUE)));
				AccessToken.setCurrentAccessToken(token);
				return new LoginResult(token);
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, CallbackRegistry.REQUEST_LOGIN);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
