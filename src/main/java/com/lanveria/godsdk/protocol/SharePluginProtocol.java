package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.ShareListener;

import java.util.Map;

/** Sharing to an outside service; getShareChannel names it. */
public interface SharePluginProtocol {
	String getShareChannel();

	void authorize(Activity activity, String options, ShareListener listener);

	Map<String, Object> getUserInfo(Activity activity, String options, ShareListener listener);

	void followFriend(Activity activity, String options, ShareListener listener);

	void listFriend(Activity activity, String options, ShareListener listener);

	void share(Activity activity, String shareInfo, ShareListener listener);
}
