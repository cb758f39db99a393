package com.lanveria.godsdk.callback;

/** Results of a share plugin; action tells what was done (the Facebook plugin: 9 share, 2 list friends). */
public interface ShareListener {
	void onComplete(CallbackStatus status, String channel, int action);

	void onCancel(CallbackStatus status, String channel, int action);

	void onError(CallbackStatus status, String channel, int action);
}
