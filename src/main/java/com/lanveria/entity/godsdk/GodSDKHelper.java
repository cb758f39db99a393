package com.lanveria.entity.godsdk;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.entry.fb.LoginFB;
import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CServiceListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.InviteListener;
import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.GodSDKCService;
import com.lanveria.godsdk.core.GodSDKInvite;
import com.lanveria.godsdk.core.GodSDKShare;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol.PluginType;
import com.lanveria.lordland.fb.AppGameBase;
import com.lanveria.lordland.fb.LuaCallManager;

/**
 * The game's side of GodSDK: hands it Game's lifecycle, asks its plugins for login, logout and
 * pay, and turns the plugins' answers into LoginFB and LuaCallManager calls. Share, invite and
 * customer-service answers come here too (GodSDKShare, GodSDKInvite and GodSDKCService report to
 * the listeners set in the constructor).
 */
public class GodSDKHelper {
	/** Lua codes for share and invite answers, as HandMachine's Lua call results use them. */
	private static final int RESULT_SUCCESS = 0;
	private static final int RESULT_FAILED = 1;
	private static final int RESULT_CANCEL = -1;
	/** The Google Play checkout pmode; its success also carries the purchase and its signature. */
	private static final String PMODE_GOOGLE = "12";

	private static GodSDKHelper sInstance;
	private String mLoginKey;

	public static synchronized GodSDKHelper getInstance() {
		if (sInstance == null) {
			sInstance = new GodSDKHelper();
		}
		return sInstance;
	}

	private GodSDKHelper() {
		GodSDKShare.getInstance().setShareListener(mShareListener);
		GodSDKInvite.getInstance().setInviteListener(mInviteListener);
		GodSDKCService.getInstance().setCServiceListener(mCServiceListener);
	}

	private static Activity activity() {
		return AppGameBase.mActivity;
	}

	private final AccountListener mAccountListener = new AccountListener() {
		@Override
		public void onLoginSuccess(CallbackStatus status, String tag) {
			LoginFB.instance().onLoginBack(mLoginKey, (String) status.getExtras().get("loginInfo"));
		}

		@Override
		public void onLoginFailed(CallbackStatus status, String tag) {
			GodSDK.getInstance().getDebugger().e("GodSDKHelper login failed " + status);
			LoginFB.instance().onLoginFailed();
		}

		@Override
		public void onLogoutSuccess(CallbackStatus status, String tag) {
			GodSDK.getInstance().getDebugger().i("GodSDKHelper logout " + status);
		}

		@Override
		public void onLogoutFailed(CallbackStatus status, String tag) {
			GodSDK.getInstance().getDebugger().e("GodSDKHelper logout failed " + status);
		}
	};

	/** A share is answered both ways Lua asks for one: SendFeedFB (onSendFeed) and shareToFB (shareCallBack). */
	private final ShareListener mShareListener = new ShareListener() {
		@Override
		public void onComplete(CallbackStatus status, String channel, int action) {
			LoginFB.onSendFeedSuccessed();
			LuaCallManager.shareCallBack(RESULT_SUCCESS);
		}

		@Override
		public void onCancel(CallbackStatus status, String channel, int action) {
			LoginFB.onSendFeedFailed();
			LuaCallManager.shareCallBack(RESULT_CANCEL);
		}

		@Override
		public void onError(CallbackStatus status, String channel, int action) {
			GodSDK.getInstance().getDebugger().e("GodSDKHelper share failed " + status);
			LoginFB.onSendFeedFailed();
			LuaCallManager.shareCallBack(RESULT_FAILED);
		}
	};

	private final InviteListener mInviteListener = new InviteListener() {
		@Override
		public void onComplete(CallbackStatus status, String channel) {
			LuaCallManager.inviteCallBack(RESULT_SUCCESS);
		}

		@Override
		public void onCancel(CallbackStatus status, String channel) {
			LuaCallManager.inviteCallBack(RESULT_CANCEL);
		}

		@Override
		public void onError(CallbackStatus status, String channel) {
			GodSDK.getInstance().getDebugger().e("GodSDKHelper invite failed " + status);
			LuaCallManager.inviteCallBack(RESULT_FAILED);
		}
	};

	private final IAPListener mIAPListener = new IAPListener() {
		@Override
		public void onPaySuccess(CallbackStatus status, String pmode) {
			LuaCallManager.onSuccessPay(status.getMsg(), pmode);
			if (PMODE_GOOGLE.equals(pmode)) {
				LuaCallManager.googlePayCallBack((String) status.getExtras().get("OriginalJson"),
						(String) status.getExtras().get("Signature"));
			}
		}

		@Override
		public void onPayFailed(CallbackStatus status, String pmode) {
			GodSDK.getInstance().getDebugger().e("GodSDKHelper pay failed, pmode " + pmode + " " + status);
			LuaCallManager.onFailedPay();
		}
	};

	private final CServiceListener mCServiceListener = new CServiceListener() {
		@Override
		public void onUnreadMsgNum(int num) {
			LuaCallManager.getInstance().getUnreadMsg(num);
		}
	};

	private static AccountPluginProtocol account() {
		return (AccountPluginProtocol) GodSDK.getInstance().getPlugin(PluginType.ACCOUNT, null);
	}

	/** The key is the Lua call (FBLogin) whose result LoginFB reports. */
	public void requestLogin(String key) {
		mLoginKey = key;
		account().login(activity(), mAccountListener);
	}

	public void requestLogout() {
		account().logout(activity(), mAccountListener);
	}

	/** Pays through the IAP plugin of this pmode; with none, Lua hears a failed pay. */
	public void requestGodSDKPay(String orderJson, String pmode) {
		IAPPluginProtocol iap = (IAPPluginProtocol) GodSDK.getInstance().getPlugin(PluginType.IAP, pmode);
		if (iap == null) {
			GodSDK.getInstance().getDebugger().e("GodSDKHelper: no pay plugin for pmode " + pmode);
			LuaCallManager.onFailedPay();
			return;
		}
		iap.pay(activity(), orderJson, mIAPListener);
	}

	/**
	 * There is no Alipay plugin among the GodSDK plugins, so there is no account to check; this
	 * only logs.
	 */
	public void AlipaySimpleCheckAccount(Activity activity) {
		GodSDK.getInstance().getDebugger().i("GodSDKHelper AlipaySimpleCheckAccount: no Alipay plugin");
	}

	/** Creates the plugins (Game calls this from onInit) and starts their lifecycle. */
	public void onCreate() {
		GodSDK.getInstance().init(activity());
		GodSDK.getInstance().onCreate(activity());
	}

	public void onStart() {
		GodSDK.getInstance().onStart(activity());
	}

	public void onRestart() {
		GodSDK.getInstance().onRestart(activity());
	}

	public void onResume() {
		GodSDK.getInstance().onResume(activity());
	}

	public void onPause() {
		GodSDK.getInstance().onPause(activity());
	}

	public void onStop() {
		GodSDK.getInstance().onStop(activity());
	}

	public void onDestroy() {
		GodSDK.getInstance().onDestroy(activity());
	}

	public void onNewIntent(Intent intent) {
		GodSDK.getInstance().onNewIntent(activity(), intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		GodSDK.getInstance().onActivityResult(activity(), requestCode, resultCode, data);
	}
}
