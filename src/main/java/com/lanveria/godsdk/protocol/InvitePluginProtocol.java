package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.InviteListener;

/** Inviting friends through an outside service; getInviteChannel names it. */
public interface InvitePluginProtocol {
	String getInviteChannel();

	void invite(Activity activity, String options, InviteListener listener);
}
