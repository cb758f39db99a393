/*
 * Holds one list of plugins that init fills and every other method reads. GodSDKHelper calls init
 * and then onCreate, and later passes on each lifecycle step. Each step goes to every plugin that
 * returns a lifecycle listener, in list order: Facebook, CheckOutSDK, CServiceSDK. getPlugin walks
 * the same list to find a plugin by type and channel. Debugger writes straight to
 * android.util.Log, unlike the app's own Log, which stays silent until its init.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.cservice.CServiceSDK;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;
import com.lanveria.godsdk.protocol.CServicePluginProtocol;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.lanveria.godsdk.protocol.InvitePluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol.PluginType;
import com.lanveria.godsdk.protocol.SharePluginProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the plugins (Facebook, Google Play checkout, customer service), hands them the activity's
 * lifecycle and finds a plugin by type and channel.
 */
public class GodSDK {
	private static GodSDK sInstance;
	private final Debugger mDebugger = new Debugger();
	/**
	 * Package-private, and its order matters: getPlugin returns the first match, and the lifecycle
	 * steps reach the plugins in this order.
	 */
	final List<SDKPluginProtocol> mPlugins = new ArrayList<SDKPluginProtocol>();

	/**
	 * Synchronized so that two threads making the first call still share a single instance.
	 */
	public static synchronized GodSDK getInstance() {
		if (sInstance == null) {
			sInstance = new GodSDK();
		}
		return sInstance;
	}

	public Debugger getDebugger() {
		return mDebugger;
	}

	/**
	 * Always posts to the main looper, so the runnable runs later even when the caller is already
	 * on the main thread.
	 */
	public static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** Creates the plugins for this activity and sets up their SDKs. */
	public void init(Activity activity) {
		// Clearing first makes a second init replace the plugins instead of appending to them;
		// otherwise getPlugin would keep finding the old instances first.
		mPlugins.clear();
		mPlugins.add(new Facebook());
		mPlugins.add(new CheckOutSDK());
		mPlugins.add(new CServiceSDK());
		for (SDKPluginProtocol plugin : mPlugins) {
			// Each plugin gets an empty parameter map and a null listener. A false result is only
			// logged, so the plugin stays in the list.
			boolean ok = plugin.initSDK(activity, new HashMap<String, String>(), null);
			mDebugger.i(plugin.getClass().getSimpleName() + " initSDK " + ok);
		}
	}

	/**
	 * The first plugin of this type whose channel (login tag, share or invite channel, pmode,
	 * customer-service channel) equals channel; with channel null, the first of this type.
	 */
	public Object getPlugin(PluginType type, String channel) {
		for (SDKPluginProtocol sdk : mPlugins) {
			Object plugin;
			// A plugin that throws here is logged and skipped, so the plugins after it can still
			// match.
			try {
				plugin = sdk.getPluginByType(type);
			} catch (Exception e) {
				mDebugger.e(sdk.getClass().getSimpleName() + " getPluginByType " + type + ": " + e);
				continue;
			}
			// With channel null the first non-null plugin wins. With "12" only a plugin whose
			// channel equals "12" matches; a null channelOf never matches, because equals(null) is
			// false.
			if (plugin != null && (channel == null || channel.equals(channelOf(plugin)))) {
				return plugin;
			}
		}
		return null;
	}

	/**
	 * The instanceof checks run in a fixed order, so an object that implements several protocols
	 * reports the channel of the first one checked.
	 */
	private static String channelOf(Object plugin) {
		if (plugin instanceof AccountPluginProtocol) {
			return ((AccountPluginProtocol) plugin).getLoginTag();
		} else if (plugin instanceof SharePluginProtocol) {
			return ((SharePluginProtocol) plugin).getShareChannel();
		} else if (plugin instanceof InvitePluginProtocol) {
			return ((InvitePluginProtocol) plugin).getInviteChannel();
		} else if (plugin instanceof IAPPluginProtocol) {
			return ((IAPPluginProtocol) plugin).getPmode();
		} else if (plugin instanceof CServicePluginProtocol) {
			return ((CServicePluginProtocol) plugin).getCServiceChannel();
		}
		return null;
	}

	/**
	 * Rebuilt on every call, so each step uses whatever listener each plugin returns at that
	 * moment; plugins that return null are left out.
	 */
	private List<ActivityLifeCycleListener> lifeCycleListeners() {
		List<ActivityLifeCycleListener> listeners = new ArrayList<ActivityLifeCycleListener>();
		for (SDKPluginProtocol plugin : mPlugins) {
			ActivityLifeCycleListener listener = plugin.getActivityLifeCycleListener();
			if (listener != null) {
				listeners.add(listener);
			}
		}
		return listeners;
	}

	public void onCreate(Activity activity) {
		for (ActivityLifeCycleListener listener : lifeCycleListeners()) {
			listener.onCreate(activity);
		}
	}

	public void onStart(Activity activity) {
		for (ActivityLifeCycleListener listener : lifeCycleListeners()) {
			listener.onStart(activity);
		}
	}

	public void onRestart(Activity activity) {
		for (ActivityLifeCycleListener listener : lifeCycleListeners()) {
			listener.onRestart(activity);
		}
	}

	public void onResume(Activity activity) {
		for (ActivityLifeCycleListener listener : lifeCycleListeners()) {
			listener.onResume(activity);
		}
	}

	public void onPause(Activity activity) {
		for (ActivityLifeCycleListener listener : lifeCycleListeners()) {
			listener.onPause(activity);
		}
	}

	public void onStop(Activity activity) {
		for (ActivityLifeCycleListener listener : lifeCycleListeners()) {
			listener.onStop(activity);
		}
	}

	public void onDestroy(Activity activity) {
		for (ActivityLifeCycleListener listener : lifeCycleListeners()) {
			listener.onDestroy(activity);
		}
	}

	public void onNewIntent(Activity activity, Intent intent) {
		for (ActivityLifeCycleListener listener : lifeCycleListeners()) {
			listener.onNewIntent(activity, intent);
		}
	}

	/**
	 * Every listener receives every result, whatever the requestCode, so each plugin has to ignore
	 * codes it did not start.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		for (ActivityLifeCycleListener listener : lifeCycleListeners()) {
			listener.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	/** The plugins' log, under the tag "GodSDK". */
	public static class Debugger {
		private static final String TAG = "GodSDK";

		public void d(String msg) {
			Log.d(TAG, msg);
		}

		public void i(String msg) {
			Log.i(TAG, msg);
		}

		public void e(String msg) {
			Log.e(TAG, msg);
		}
	}
}
