package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.godsdk.protocol.SDKPluginProtocol.PluginType;
import com.lanveria.godsdk.protocol.SharePluginProtocol;

/** Shares through the share plugin of a channel; results go to the listener the game set. */
public class GodSDKShare {
	private static GodSDKShare sInstance;
	private ShareListener mListener;

	public static synchronized GodSDKShare getInstance() {
		if (sInstance == null) {
			sInstance = new GodSDKShare();
		}
		return sInstance;
	}

	public void setShareListener(ShareListener listener) {
		mListener = listener;
	}

	public void share(Activity activity, String json, String channel) {
		SharePluginProtocol plugin = (SharePluginProtocol) GodSDK.getInstance().getPlugin(PluginType.SHARE, channel);
		if (plugin == null) {
			GodSDK.getInstance().getDebugger().e("GodSDKShare: no share plugin for channel " + channel);
			return;
		}
		plugin.share(activity, json, mListener);
	}
}
