/*
 * Stand-in for the customer-service chat SDK behind channel "byCService" (an outside chat service
 * this machine cannot reach). A plain GodSDK plugin: it keeps the env params, reports no offline
 * messages and logs (tag "byCService") what it is asked; no chat screen opens.
 */
package com.lanveria.godsdk.cservice;

import android.app.Activity;
import android.util.Log;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.CServiceListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.protocol.CServicePluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.util.Map;

public class CServiceSDK implements SDKPluginProtocol, CServicePluginProtocol {
	private static final String CHANNEL = "byCService";
	private String mEnvParams;

	@Override
	public boolean initSDK(Activity activity, Map<String, String> params, SDKListener listener) {
		return true;
	}

	@Override
	public Object getPluginByType(PluginType pluginType) throws Exception {
		return pluginType == PluginType.SDK || pluginType == PluginType.CSERVICE ? this : null;
	}

	@Override
	public void release(Activity activity) {
	}

	@Override
	public boolean isQuitRequired() {
		return false;
	}

	@Override
	public ActivityLifeCycleListener getActivityLifeCycleListener() {
		return null;
	}

	@Override
	public void quit(Activity activity, SDKListener listener) {
	}

	@Override
	public String getCServiceChannel() {
		return CHANNEL;
	}

	@Override
	public void setEnvParams(Activity activity, String params) {
		mEnvParams = params;
		Log.i(CHANNEL, "setEnvParams " + params);
	}

	@Override
	public void getOfflineMsgNum(Activity activity, CServiceListener listener) {
		Log.i(CHANNEL, "getOfflineMsgNum: 0");
		if (listener != null) {
			listener.onUnreadMsgNum(0);
		}
	}

	@Override
	public void enterChat(Activity activity, String params) {
		Log.i(CHANNEL, "enterChat " + params + " env " + mEnvParams);
	}
}
