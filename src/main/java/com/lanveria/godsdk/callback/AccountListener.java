package com.lanveria.godsdk.callback;

/** Results of an account plugin's login and logout; tag is the plugin's login tag. */
public interface AccountListener {
	void onLoginSuccess(CallbackStatus status, String tag);

	void onLoginFailed(CallbackStatus status, String tag);

	void onLogoutSuccess(CallbackStatus status, String tag);

	void onLogoutFailed(CallbackStatus status, String tag);
}
