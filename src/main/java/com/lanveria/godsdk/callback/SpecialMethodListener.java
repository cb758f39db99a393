package com.lanveria.godsdk.callback;

/** Results of a plugin method outside its protocol (for example FacebookAccount.getLoginExtraInfos). */
public interface SpecialMethodListener {
	void onCallSuccess(CallbackStatus status, String method);

	void onCallFailed(CallbackStatus status, String method);
}
