package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.InviteListener;
import com.lanveria.godsdk.protocol.InvitePluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol.PluginType;

/** Invites through the invite plugin of a channel; results go to the listener the game set. */
public class GodSDKInvite {
	private static GodSDKInvite sInstance;
	private InviteListener mListener;

	public static synchronized GodSDKInvite getInstance() {
		if (sInstance == null) {
			sInstance = new GodSDKInvite();
		}
		return sInstance;
	}

	public void setInviteListener(InviteListener listener) {
		mListener = listener;
	}

	public void invite(Activity activity, String json, String channel) {
		InvitePluginProtocol plugin = (InvitePluginProtocol) GodSDK.getInstance().getPlugin(PluginType.INVITE, channel);
		if (plugin == null) {
			GodSDK.getInstance().getDebugger().e("GodSDKInvite: no invite plugin for channel " + channel);
			return;
		}
		plugin.invite(activity, json, mListener);
	}
}
