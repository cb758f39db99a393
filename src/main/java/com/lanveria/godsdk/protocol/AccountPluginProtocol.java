package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.AccountListener;

/** Sign-in through an outside account; getLoginTag names the account channel. */
public interface AccountPluginProtocol {
	void login(Activity activity, AccountListener listener);

	String getLoginTag();

	boolean isLogined(Activity activity);

	String getUserID(Activity activity);

	boolean isSupportSwitchAccount();

	void switchAccount(Activity activity, AccountListener listener);

	boolean isSupportLogout();

	void logout(Activity activity, AccountListener listener);

	boolean isFloatViewRequired();

	void showFloatView(Activity activity);

	void hideFloatView(Activity activity);
}
