package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.CServiceListener;

/** A customer-service chat; getCServiceChannel names it. */
public interface CServicePluginProtocol {
	String getCServiceChannel();

	void setEnvParams(Activity activity, String params);

	void getOfflineMsgNum(Activity activity, CServiceListener listener);

	void enterChat(Activity activity, String params);
}
