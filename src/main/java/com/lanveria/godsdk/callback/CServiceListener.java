package com.lanveria.godsdk.callback;

/** Answer of a customer-service plugin to GodSDKCService.getOfflineMsgNum. */
public interface CServiceListener {
	void onUnreadMsgNum(int num);
}
