/*
 * Facebook integration. `initSDK` initializes the SDK, activates app-event logging and hands one
 * shared `CallbackManager` to the account, share and invite helpers. `getPluginByType` returns
 * those helpers. The lifecycle listener activates and deactivates app events on resume and pause,
 * and forwards activity results to the callback manager once it exists.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

public class Facebook implements SDKPluginProtocol {
	/**
	 * Created with the plugin; they receive the callback manager only in `initSDK`.
	 */
	private FacebookAccount mFackbookAccount = new FacebookAccount();
	private FacebookShare mFacebookShare = new FacebookShare();
	private FacebookInvite mFacebookInvite = new FacebookInvite();

	@Override
	public boolean initSDK(Activity activity, final Map<String, String> paramsMap, final SDKListener listener) {
		// Stays false if any step throws; the exception text is logged through
		// `printExceptionMsg`.
		boolean initialized = false;
		try {
			FacebookSdk.sdkInitialize(activity);
			AppEventsLogger.activateApp(activity);
			GodSDK.getInstance().getDebugger().e("initSDK  AppEventsLogger activateApp");
			// Created only once, so repeated `initSDK` calls keep all three helpers on the same
			// manager.
			if (mCallbackManager == null) {
				mCallbackManager = CallbackManager.Factory.create();
			}

			mFackbookAccount.setCallbackManager(mCallbackManager);
			mFacebookShare.setCallbackManager(mCallbackManager);
			mFacebookInvite.setCallbackManager(mCallbackManager);
			initialized = true;
		} catch (Exception e) {
			GodSDK.getInstance().getDebugger().e("Facebook initSDK exception =" + mFackbookAccount.printExceptionMsg(e));
			initialized = false;
		}
		return initialized;

	}

	/**
	 * Null until `initSDK` runs; `onActivityResult` skips forwarding until then.
	 */
	private CallbackManager mCallbackManager;

	@Override
	public Object getPluginByType(PluginType pluginType) throws Exception {
		switch (pluginType) {
		case SDK:
			return this;
		case ACCOUNT:
			return mFackbookAccount;
		case INVITE:
			return mFacebookInvite;
		case SHARE:
			return mFacebookShare;
		default:
			return null;
		}
	}

	@Override
	public void release(Activity activity) {


	}

	@Override
	public boolean isQuitRequired() {
		return false;
	}

	private ActivityLifeCycleListener mLifeListener = new ActivityLifeCycleListener() {
		@Override
		public void onStart(Activity paramActivity) {
		}

		@Override
		public void onStop(Activity paramActivity) {
		}

		@Override
		public void onRestart(Activity paramActivity) {

		}

		@Override
		public void onResume(Activity paramActivity) {
			// Paired with `deactivateApp` in `onPause` so app events track foreground time.
			AppEventsLogger.activateApp(paramActivity);
		}

		@Override
		public void onPause(Activity activity) {
			AppEventsLogger.deactivateApp(activity);
		}

		@Override
		public void onNewIntent(Activity paramActivity, Intent paramIntent) {
		}

		@Override
		public void onDestroy(Activity paramActivity) {
		}

		@Override
		public void onCreate(Activity paramActivity) {
		}

		@Override
		public void onActivityResult(Activity paramActivity, int requestCode, int resultCode, Intent data) {
			// Every request code is forwarded; the manager decides which registered callback
			// handles it.
			if (null != mCallbackManager) {
				mCallbackManager.onActivityResult(requestCode, resultCode, data);
			}
		}
	};

	@Override
	public ActivityLifeCycleListener getActivityLifeCycleListener() {
		return mLifeListener;
	}

	@Override
	public void quit(Activity paramActivity, SDKListener paramSDKListener) {

	}

}
