/*
 * Routes numbered actions from the app to the code that serves them. handle(int, Object) serves
 * some codes itself: version update and sync, the GZ fetch, music and effect volume, the back,
 * home and exit keys, and image downloads. Code 101 reroutes to listeners keyed by the Bundle's
 * "event" string, and every other code goes to EventFunc listeners registered for that integer.
 * Both listener maps live in the single shared instance from getHandMachine, so listeners must be
 * added there before their action is handled. The luaCallEvent methods write a result code into
 * Dict and then signal Lua through Sys.callLua.
 */
package com.lanveria.entity.core;

import android.os.Bundle;

import com.lanveria.engine.made.AppSound;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.entity.GetContentFromGZ;
import com.lanveria.entity.common.Log;
import com.lanveria.entity.images.DownLoadImage;
import com.lanveria.entity.images.DownLoadImage2;
import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.lordland.fb.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class HandMachine {

	/**
	 * 监听字符串事件的集合
	 */
	private HashMap<String, ArrayList<EventFunc>> mStringEventMap;

	/**
	 * 监听回调事件的集合
	 */
	private HashMap<Integer, ArrayList<EventFunc>> mEventMap;

	/**
	 * 按事件Bundle分发的action
	 */
	public static final int HANDMACHINE = 100;
	/**
	 * 按Bundle中"event"字符串分发的action
	 */
	public static final int HANDMACHINE_STRING = 101;

	/**
	 * 取消通知的action
	 */
	public static final int HANDLER_CANCEL_NOTIFICATION = 201;
	/**
	 * 退出应用时取消通知的action
	 */
	public static final int HANDLER_CANCEL_NOTIFICATION_EXITAPP = 203;

	public static final int HANDLER_WX_SHARE = 142;

	public static final int HANDLER_WX_AVAILABLE = 143;

	/**
	 * 启动通知的action
	 */
	public static final int HANDLER_START_NOTIFICATION = 200;

	/**
	 * FB登录
	 */
	public static final int HANDLER_FB_LOGIN = 110;
	/**
	 * FB登出
	 */
	public static final int HANDLER_FB_LOGOUT = 111;
	/**
	 * FB卸载
	 */
	public static final int HANDLER_FB_UNINSTALL = 112;
	/**
	 * 退出应用时启动通知的action
	 */
	public static final int HANDLER_START_NOTIFICATION_EXITAPP = 202;

	/**
	 * 支付宝支付
	 */
	public static final int HANDLER_ALIX_PAY_SIMPLE_STANDARD = 209;
	/**
	 * East2支付
	 */
	public static final int HANDLER_EAST_2_PAY = 206;

	/**
	 * Mo9支付
	 */
	public static final int HANDLER_MO9_PAY = 188;
	
	/**
	 * Ten支付
	 */
	public static final int HANDLER_TEN_PAY = 187;

	/**
	 * 华建支付
	 */
	public static final int HANDLER_HUAJIAN_PAY = 191;
	
	/**
	 * 电信渠道计费
	 */
	public static final int HANDLER_TELECOM_PAY = 193;
	
	/**
	 * WG平台计费
	 */
	public static final int HANDLER_WG_PAY = 196;
	
	/**
	 * MoreWeb平台计费
	 */
	public static final int HANDLER_MOREWEB_PAY = 195;

	/**
	 * FET支付
	 */
	public static final int HANDLER_FET_PAY = 197;
	
	/**
	 * 电信Web计费渠道
	 */
	public static final int HANDLER_TELEWEB_PAY = 198;
	
	/**
	 * fortumo计费
	 */
	public static final int HANDLER_FORTUMO_PAY = 199;
	
	/**
	 * TWM计费
	 */
	public static final int HANDLER_TWM_PAY = 207;
	/**
	 * 缓存支付
	 */
	public static final int  HANDLER_CHECKOUT_PAY=181;
	
	/**
	 * HAMI 计费
	 */
	public static final int HANDLER_HAMI_PAY = 210;
	/**
	 * 提交缓存中的计费订单
	 */
	public static final int  HANDLER_CHECKOUT_PAY_ORDER=182;

	/**
	 * Lifecycle codes 1001 to 1004 have no case in handle, so they reach only the listeners
	 * registered in mEventMap under these values.
	 */
	public static final int HANDLER_APP_PAUSE = 1001;

	public static final int HANDLER_APP_RESUME = 1002;

	public static final int HANDLER_APP_ACTIVITYRESULT = 1003;

	public static final int HANDLER_APP_DESTROY = 1004;

	/**
	 * 退出游戏
	 */
	public static final int HANDLER_EXIT_APP = 1005;

	/**
	 * App onResume
	 */
	public static final int HANDLER_ONRESUME_APP = 1006;

	/**
	 * app登录成功
	 */
	public static final int HANDLER_ONLOGINSUCCESS = 1007;

	public static final int HANDLER_CHECK_GOOGLE_PAY = 1009;
	/**
	 * 分享Feed对话框
	 */
	public static final int HANDLER__SHARE_FEEDDLG = 204;
	/**
	 * Facebook分享给好友
	 */
	public static final int HANDLER__FACEBOOK_SHARE_FRIEND = 205;
	/**
	 * 游戏版本信息的action
	 */
	public static final int VERSION = 510;

	/**
	 * 游戏应用升级的action
	 */
	public static final int UPDATEVERSION = 511;
	/**
	 * 设置音效音量的action
	 */
	public static final int SETSOUND = 611;
	/**
	 * 设置音乐音量的action
	 */
	public static final int SETMUSIC = 610;

	public static final int HANDLER_GETGZ = 813;
	
	/**
	 * Handled inside handle itself, which breaks without consulting mEventMap, so a listener added
	 * under 4 is never reached through handle(int).
	 */
	public static final int BACK_KEY = 4; // 手机返回键
	public static final int HOME_KEY = 411; // 手机HOME键
	public static final int HANDLER_EXIT = 412; // 退出
	
	public static final int GUESTZW_LOGIN = 170;
	
	/**
	 *下载图片的Action
	 */

	public static final int HANDLER_DOWNLOAD_IMAGE = 811;

	public static final int HANDLER_DOWNLOAD_IMAGE2 = 814;
	public static final String GETGZ = "GetContentFromGZURL";
	public static final String GETGZ_RESPONSE = "GetContentFromGZURLResponse";
	
	// 保存图片
	public static final int HANDLER_SAVE_IMAGE = 810;

	// 上传图片
	public static final int HANDLER_UPLOAD_IMAGE = 812;
	public static final int HANDLER_APP_TELECOMPAYRESULT = 1008;


	/**
	 * Shared instance, null until the first getHandMachine call creates it.
	 */
	private static HandMachine handMachine = null;

	// 版本code
	public static final String kversionCode = "versionCode";

	// 版本号
	public static final String kversionName = "versionName";

	public static final String kDownLoadImage = "DownloadImage";

	public static final String kDownLoadImage2 = "DownloadImage2";
	
	public static final String kImageUrl = "ImageUrl";

	public static final String kImageName = "ImageName";

	public static final String KExit = "Exit";
	public static final String KBackKey = "BackKey";
	public static final String KHomeKey = "HomeKey";
	
	// 保存图像
	public static final String kSaveImageName = "SaveImageName";

	public static final String kUploadImage = "UploadImage";
	
	// 游戏计费参数
	public static final String kpayUrl = "PayUrl";
	// iap
	public static final String kIapPayInfo = "IAPPayInfo";

	// 回调结果
	public static final String kCallResult = "CallResult";

	// facebook登陆接口
	public static final String kFBLogin = "FBLogin";

	// FB分享
	public static final String kFBShare = "FBShare";

	public static final String kGuestZwLogin = "GuestZwLogin";
	// FB 登出
	public static final String kFBLogout = "FBLogout";
	
	/**
	 * 扫描相关
	 */
	public static final String kOpenZxingView = "kOpenZxingView";
	public static final String kCloseZxingView = "kCloseZxingView";

	// iap pay处理结果
	public static final String IAPResponseInfo = "IAPResponseInfo";

	// 应用升级
	public static final String kupdateVersion = "updateVersion";

	// call back 的tag
	public static final String kcallEvent = "LuaEventCall";


	// 音乐
	public static final String kbgMusic__sync = "bgMusic__sync";

	// 音效
	public static final String kbgSound__sync = "bgSound__sync";

	// 版本信息同步
	public static final String kVersion_sync = "Version_sync";

	// 参数后缀
	public static final String kparmPostfix = "_parm";

	// 结果后缀
	public static final String kResultPostfix = "_result";

	// call lua singal.
	public static final String kLuacallEvent = "event_call";

	// 保存缓存订单
	public static final String ksaveCheckOut = "MarketDBManage.saveCheckOutOrder";

	// 保存购买信息
	public static final String ksavePayInfo = "MarketDBManage.saveAlixOrder";

	// 购买记录
	public static final String IAPResponseRecord = "IAPResponseRecord";
	/**
	 * 微信是否可分享
	 */
	public static final String WXAVAILABLE = "isWxAvailable";
	
	/**
	 * 微信 feed
	 */

	public static final String WXFEED = "SendFeedWx";
	
	
	
	/**
	 * Same text as the first argument the SETSOUND case passes to Dict.getString, with
	 * kbgSound__sync as the second.
	 */
	public static final String ksetBgSound = "setBgSound";

	/**
	 * Same text as the first argument the SETMUSIC case passes to Dict.getString, with
	 * kbgMusic__sync as the second.
	 */
	public static final String ksetBgMusic = "setBgMusic";

	
	/**
	 * 获取HandMachine的实例
	 * 
	 * @return HandMachine实例
	 */
	public static HandMachine getHandMachine() {
		if (null == handMachine) {
			handMachine = new HandMachine();
		}
		return handMachine;
	}

	/**
	 * Package-private; a separately built instance has its own empty maps that handle on the
	 * shared instance never sees.
	 */
	HandMachine() {
		mStringEventMap = new HashMap<String, ArrayList<EventFunc>>();
		mEventMap = new HashMap<Integer, ArrayList<EventFunc>>();
	}

	/**
	 * The list for an action is created on first registration; ArrayList keeps duplicates, so
	 * adding the same listener twice makes it run twice per dispatch, in registration order.
	 */
	public void addEventListener(Integer EVENT_ACTION, EventFunc eventFunc) {

		ArrayList<EventFunc> listner = mEventMap.get(EVENT_ACTION);
		if (null == listner) {
			listner = new ArrayList<EventFunc>();
			mEventMap.put(EVENT_ACTION, listner);
		}
		// 加个UI监听事件回调
		listner.add(eventFunc);
	}

	/**
	 * String-keyed twin of the integer overload, feeding mStringEventMap, which handle(String,
	 * Object) reads.
	 */
	public void addEventListener(String key, EventFunc eventFunc) {
		ArrayList<EventFunc> listner = mStringEventMap.get(key);
		if (null == listner) {
			listner = new ArrayList<EventFunc>();
			mStringEventMap.put(key, listner);
		}
		listner.add(eventFunc);
	}

	public String getParm(String key) {
		// The key is passed as both arguments of Dict.getString, and the value found is logged
		// before being returned.
		String toReturn = Dict.getString(key, key);
		Log.i(key, "获取参数值： " + toReturn);
		return toReturn;
	}

	/**
	 * 分发事件
	 */
	public void handle(int action, Object details) {
		Log.d("HandMachine", "handle:" + action);

		// Only the listed codes are handled here; each case ends the dispatch, and only codes with
		// no case fall through to handleEvent.
		switch (action) {
		case HandMachine.UPDATEVERSION:
			// The URL comes from Dict, not from details, so it must be stored there before
			// UPDATEVERSION is sent.
			String downloadUrl = Dict.getString(HandMachine.kupdateVersion, "updateUrl");

			SystemInfo systemInfo = new SystemInfo();
			systemInfo.updateVersion(downloadUrl);
			break;
		case HandMachine.HANDLER_GETGZ:
			// details must be a String here; any other type throws ClassCastException on the cast.
			GetContentFromGZ getContentFromGZ = new GetContentFromGZ((String) details);
			getContentFromGZ.execute();
			break;
		case VERSION:
			// 版本信息同步
			SystemInfo systemInfo1 = new SystemInfo();
			systemInfo1.setVersion();
			break;

		case HandMachine.SETMUSIC:
			// 音乐设置
			float musicVolume = 0.5f;
			try {
				musicVolume = Float.valueOf(Dict.getString("setBgMusic",
						"bgMusic__sync"));
			} catch (NumberFormatException e) {
				Log.i("", e.toString());
			}
			AppSound.setMusicVolume(musicVolume);
			break;

		case HandMachine.SETSOUND:
			// 音效设置
			float effectVolume = 0.5f;
			try {
				effectVolume = Float.valueOf(Dict.getString("setBgSound",
						"bgSound__sync"));
			} catch (NumberFormatException e) {
				Log.i("", e.toString());
			}
			AppSound.setEffectVolume(effectVolume);
			break;
			
		case HandMachine.BACK_KEY:
			// 通知Lua层按键事件
			KeyDispose keyBack = new KeyDispose();
			// Back and home pass an empty api string along with their event name.
			keyBack.back(KBackKey, "");
			break;

		case HandMachine.HOME_KEY:
			// 通知Lua层按键事件
			KeyDispose keyHome = new KeyDispose();
			keyHome.home(KHomeKey, "");
			break;
	         

		case HandMachine.HANDLER_EXIT:
			KeyDispose keyExit = new KeyDispose();
			keyExit.exit(KExit, "");
			break;

		// Accepted and ignored: no work is done and no listener runs for this code.
		case HandMachine.HANDLER_UPLOAD_IMAGE:
			break;

		case HandMachine.HANDLER_DOWNLOAD_IMAGE:

			// A new DownLoadImage is built for each request, tagged with kDownLoadImage, and
			// details must be the String it receives.
			DownLoadImage downLoadImage = new DownLoadImage(
					HandMachine.kDownLoadImage);
			downLoadImage.doDownLoadPic((String) details);
			break;

		case HandMachine.HANDLER_DOWNLOAD_IMAGE2:

			// Unlike the case above, every request goes to the one shared DownLoadImage2 instance.
			DownLoadImage2 downLoadImage2 = DownLoadImage2.getInstance();
			downLoadImage2.addData((String) details);
			break;


		case HandMachine.HANDMACHINE_STRING:
			// Non-Bundle details are silently dropped; string listeners receive the whole Bundle,
			// not just its "event" value.
			if (details instanceof Bundle) {
				Bundle bundle = (Bundle) details;
				handle(bundle.getString("event"), details);
			}
			break;
		default:
			// Unlisted codes, HANDMACHINE included, reach only the listeners registered for that
			// integer.
			handleEvent(action, details);// 分发HANDLER
			break;
		}
	}

	/**
	 * Runs every listener for the key in registration order, passing details unchanged; an unknown
	 * key does nothing.
	 */
	public void handle(String key, Object details) {
		ArrayList<EventFunc> listners = mStringEventMap.get(key);
		if (null != listners) {
			for (EventFunc listner : listners) {
				listner.run(details);
			}
		}
	}
	
	/**
	 * Same as the string overload, but looks up mEventMap; an action with no listeners is ignored.
	 */
	public void handleEvent(int EVENT_ACTION, Object details) {
		ArrayList<EventFunc> listners = mEventMap.get(EVENT_ACTION);
		if (null != listners) {
			for (EventFunc listner : listners) {
				listner.run(details);
			}
		}

	}

	// 给Lua层回调, 带结果码
	public void luaCallEvent(String event_key, String event_result) {
		// Records which event is finishing; Lua reads it under kcallEvent when signalled.
		Dict.setString(kcallEvent, kcallEvent, event_key);
		if (event_result != null) {
			// A non-null result means success with code 0, and the text is stored under the key
			// plus "_result", e.g. "FBLogin" stores it under "FBLogin_result".
			int RESPONSE_CODE_FOR_SUCCESS = 0;
			Dict.setInt(event_key, kCallResult, RESPONSE_CODE_FOR_SUCCESS);
			Dict.setString(event_key, event_key + kResultPostfix,
					event_result);
		} else {
			// A null result is reported as failure with code 1, and no result text is written.
			int RESPONSE_CODE_FOR_FAILED = 1;
			Dict.setInt(event_key, kCallResult, RESPONSE_CODE_FOR_FAILED);
		}
		Utility.instance.hideLoading();
		// Signalled last, so every Dict value above is in place before Lua reads it.
		Sys.callLua(kLuacallEvent);
	}

	/**
	 * Writes code 1 for the event, stores no result text, then signals Lua as luaCallEvent does.
	 */
	public void luaCallEventFail(String event_key, String event_result) {
		Utility.instance.hideLoading();
		Dict.setString(kcallEvent, kcallEvent, event_key);
		int RESPONSE_CODE_FOR_FAILED = 1;
		Dict.setInt(event_key, kCallResult, RESPONSE_CODE_FOR_FAILED);
		Sys.callLua(kLuacallEvent);
	}

	public void luaCallEventCancel(String event_key) {
		Utility.instance.hideLoading();
		Dict.setString(kcallEvent, kcallEvent, event_key);
		// Cancel uses -1, which sets it apart from success (0) and failure (1) in the kCallResult
		// value Lua reads.
		int RESPONSE_CODE_FOR_CANCEL = -1;
		Dict.setInt(event_key, kCallResult, RESPONSE_CODE_FOR_CANCEL);
		Sys.callLua(kLuacallEvent);
	}

	/**
	 * 回调传递对象
	 * 
	 */
	public interface EventFunc {

		/**
		 * Receives the details object passed to handle or handleEvent, unchanged.
		 */
		public void run(Object details);
	}

	/**
	 * 移除回调
	 * 
	 * @param EVENT_ACTION
	 *            动作
	 * @param eventFunc
	 *            回调
	 */
	public void removeEventListener(Integer EVENT_ACTION, EventFunc eventFunc) {
		ArrayList<EventFunc> listner = mEventMap.get(EVENT_ACTION);
		if (null != listner) {
			// ArrayList.remove drops only the first equal entry; an emptied list stays in the map,
			// so dispatch finds it and runs nothing.
			listner.remove(eventFunc);
		}
	}

	public void removeEventListeners(Integer EVENT_ACTION) {
		ArrayList<EventFunc> listner = mEventMap.get(EVENT_ACTION);
		if (null != listner) {
			// Drops the whole list, so later dispatches of this action find no listeners.
			mEventMap.remove(EVENT_ACTION);
		}
	}

	public void removeEventListener(String key, EventFunc eventFunc) {
		ArrayList<EventFunc> listner = mStringEventMap.get(key);
		if (null != listner) {
			// String-keyed counterpart; it also removes one occurrence at a time.
			listner.remove(eventFunc);
		}
	}

	public void removeEventListeners(String key) {
		ArrayList<EventFunc> listner = mStringEventMap.get(key);
		if (null != listner) {
			// Removes every listener for the key at once.
			mStringEventMap.remove(key);
		}
	}

}
