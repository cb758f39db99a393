/*
 * GodSDKHelper's listener maps complete, cancel and error to the Lua invite codes 0, -1 and 1.
 */
package com.lanveria.godsdk.callback;

/** Results of an invite plugin. */
public interface InviteListener {
	void onComplete(CallbackStatus status, String channel);

	void onCancel(CallbackStatus status, String channel);

	void onError(CallbackStatus status, String channel);
}
