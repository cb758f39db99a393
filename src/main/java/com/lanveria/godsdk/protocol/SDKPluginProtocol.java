package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.SDKListener;

import java.util.Map;

/** A plugin GodSDK keeps: it sets up an outside SDK and hands out its feature plugins by type. */
public interface SDKPluginProtocol {
	/** The feature plugins a plugin may hand out through getPluginByType. */
	enum PluginType {
		SDK, ACCOUNT, SHARE, INVITE, IAP, CSERVICE
	}

	boolean initSDK(Activity activity, Map<String, String> params, SDKListener listener);

	/** The plugin of that type, or null when this SDK has none. */
	Object getPluginByType(PluginType pluginType) throws Exception;

	void release(Activity activity);

	boolean isQuitRequired();

	ActivityLifeCycleListener getActivityLifeCycleListener();

	void quit(Activity activity, SDKListener listener);
}
