package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.IAPListener;

/** An in-app payment; getPmode is the pay mode the game asks for. */
public interface IAPPluginProtocol {
	String getPmode();

	String isLoginRequired();

	void pay(Activity activity, String params, IAPListener listener);
}
