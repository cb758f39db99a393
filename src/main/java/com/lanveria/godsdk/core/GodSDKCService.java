package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.CServiceListener;
import com.lanveria.godsdk.protocol.CServicePluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol.PluginType;

/**
 * Customer-service chat through the plugin of a channel. The unread-message count goes to the
 * listener given, or, when that is null, to the listener the game set.
 */
public class GodSDKCService {
	private static GodSDKCService sInstance;
	private CServiceListener mListener;

	public static synchronized GodSDKCService getInstance() {
		if (sInstance == null) {
			sInstance = new GodSDKCService();
		}
		return sInstance;
	}

	public void setCServiceListener(CServiceListener listener) {
		mListener = listener;
	}

	private CServicePluginProtocol plugin(String channel) {
		CServicePluginProtocol plugin = (CServicePluginProtocol) GodSDK.getInstance().getPlugin(PluginType.CSERVICE, channel);
		if (plugin == null) {
			GodSDK.getInstance().getDebugger().e("GodSDKCService: no customer-service plugin for channel " + channel);
		}
		return plugin;
	}

	public void setEnvParams(Activity activity, String json, String channel) {
		CServicePluginProtocol plugin = plugin(channel);
		if (plugin != null) {
			plugin.setEnvParams(activity, json);
		}
	}

	public void getOfflineMsgNum(Activity activity, CServiceListener listener, String channel) {
		CServicePluginProtocol plugin = plugin(channel);
		if (plugin != null) {
			plugin.getOfflineMsgNum(activity, listener != null ? listener : mListener);
		}
	}

	/** The channel of the first customer-service plugin, or null when there is none. */
	public String getDefaultChatChannel() {
		CServicePluginProtocol plugin = (CServicePluginProtocol) GodSDK.getInstance().getPlugin(PluginType.CSERVICE, null);
		return plugin == null ? null : plugin.getCServiceChannel();
	}

	public void enterChat(Activity activity, String json, String channel) {
		CServicePluginProtocol plugin = plugin(channel);
		if (plugin != null) {
			plugin.enterChat(activity, json);
		}
	}
}
