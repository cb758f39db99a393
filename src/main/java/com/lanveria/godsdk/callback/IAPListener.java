package com.lanveria.godsdk.callback;

/** Results of an in-app payment plugin; pmode is the plugin's pay mode. */
public interface IAPListener {
	void onPaySuccess(CallbackStatus status, String pmode);

	void onPayFailed(CallbackStatus status, String pmode);
}
