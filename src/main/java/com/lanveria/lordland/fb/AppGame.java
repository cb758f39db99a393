/*
 * Hosts the game Activity and routes platform events into the HandMachine event dispatcher and the
 * Lua runtime. onHandleMessage takes handler messages by ID. It first fires any registered timeout
 * back to Lua on the Lua thread, and then forwards the message payload to HandMachine in the shape
 * each event expects. Lifecycle callbacks also post events to HandMachine. Static tables, filled
 * by reflection over a resource class, map resource names to IDs. Static helpers handle timeouts,
 * text measurement and font loading.
 */
package com.lanveria.lordland.fb;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.entity.common.Log;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.images.SaveImage;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class AppGame extends AppGameBase {

	/**
	 * Filled by initVersion once permissions are granted. Until then they are 0 and empty.
	 */
	public static int versionCode = 0;
	public static String versionName = "";
	public static String productName = "";
	public static String projectName = "";
	public static String targetPlatform = ""; // 目标平台
	/**
	 * SetTimeout accepts IDs from 1000 up to 1999. The end value is exclusive.
	 */
	public final static int TIMEOUT_MSG_ID_BEGIN = 1000;
	public final static int TIMEOUT_MSG_ID_END = 2000;
	/**
	 * Holds the timeout IDs still pending. It is always accessed while holding mSyncMsgIds,
	 * because SetTimeout and ClearTimeout may run off the UI thread.
	 */
	public static HashMap<Integer, Integer> mTimeoutMsgIds = new HashMap<Integer, Integer>();
	public static Object mSyncMsgIds = new Object();

	/**
	 * 访问R表数据
	 */
	public static Map<String, Integer> mDrawableMap = new HashMap<String, Integer>();
	public static Map<String, Integer> mStyleMap = new HashMap<String, Integer>();
	public static Map<String, Integer> mLayoutMap = new HashMap<String, Integer>();
	public static Map<String, Integer> mIdMap = new HashMap<String, Integer>();
	public static Map<String, Integer> mStringMap = new HashMap<String, Integer>();
	public static Map<String, String> mStringMsgMap = new HashMap<String, String>();
	public static String FlurryAppKey = "";// Flurry AppKey
	public static String FacebookAppId = "";// Facebook AppId

	public static String adAppKey = "";
	public static String adAppToken = "";

	/**
	 * onCreate only measures the display when a dimension is -1, so these defaults of 800 by 480
	 * stay as they are.
	 */
	public static int OutScreenWidth = 800;
	public static int OutScreenHeight = 480;

    protected void afterRequestPermission() {
        super.afterRequestPermission();
        initVersion(this);
    }

	/**
	 * If the package can't be found, the error is logged and the version fields keep their
	 * previous values.
	 */
	public void initVersion(Context ct) {
		PackageManager pm = ct.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
			versionName = pi.versionName;
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("", e.toString());
		}
	}

	private SaveImage saveImage = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result Intent is replaced so the request and result codes can still be attached.
		// HandMachine listeners read them as onRequestCode and onResultCode.
		if (null == data) {
			data = new Intent();
		}
		data.putExtra("onRequestCode", requestCode);
		data.putExtra("onResultCode", resultCode);
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_APP_ACTIVITYRESULT, data);
		if (Utility.instance != null) {
			Utility.instance.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Removing the ID and the queued message together means a cancelled timeout never reaches the
	 * Lua callback in onHandleMessage.
	 */
	public static void ClearTimeout(int msgid) {
		synchronized (mSyncMsgIds) {
			if (mTimeoutMsgIds.containsKey(msgid)) {
				mTimeoutMsgIds.remove(msgid);
				getHandler().removeMessages(msgid);
			}
		}
	}

	@Override
	protected void onBeforeInitGL() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// -1 means "not yet known". The value is restored from saved state after recreation, and
		// measured from the default display otherwise.
		if (OutScreenWidth == -1 || OutScreenHeight == -1) {
			if (savedInstanceState != null) {
				OutScreenWidth = savedInstanceState.getInt("OutScreenWidth");
				OutScreenHeight = savedInstanceState.getInt("OutScreenHeight");
			} else {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				OutScreenWidth = dm.widthPixels;
				OutScreenHeight = dm.heightPixels;
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onHandleKeyDown(final int keyCode, KeyEvent event) {
		// Menu and back are consumed here and handled on the Lua thread. Other keys return false
		// to the caller.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
			runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandMachine.getHandMachine().handle(keyCode, "");
				}
			});
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_APP_DESTROY, null);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		Log.d("AppGame", "onHandleMessage:" + msg.what);

		// A registered timeout ID is removed before Lua is called, so a duplicate message can't
		// fire twice. The message still falls through to the switch below, which sends it to
		// HandMachine as well.
		synchronized (mSyncMsgIds) {
			if (mTimeoutMsgIds.containsKey(msg.what)) {
				final int id = msg.what;
				mTimeoutMsgIds.remove(id);
				mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						Dict.setInt("OSTimeout", "id", id);
						Sys.callLua("OSTimeoutCallback");
					}
				});
			}
		}
		final Bundle data = msg.getData();
		switch (msg.what) {
		// These events carry no payload, so HandMachine gets an empty string.
		case 100:
		case HandMachine.HANDLER_FB_LOGIN:
		case HandMachine.HANDLER_FB_LOGOUT:
		case HandMachine.HANDLER_EXIT:
		case HandMachine.UPDATEVERSION:
		case HandMachine.HANDLER_EXIT_APP:
			HandMachine.getHandMachine().handle(msg.what, "");
			break;
		// The event is chosen by its name under "event" instead of by the message ID.
		case HandMachine.HANDMACHINE_STRING:
			HandMachine.getHandMachine().handle(data.getString("event"), data.get("data"));
			break;
		// Each of these passes the request string stored under "data", which is the JSON read by
		// the SMS senders and the other payment handlers.
		case HandMachine.HANDLER_WX_SHARE:
		case HandMachine.HANDLER_WX_AVAILABLE:
		case HandMachine.HANDLER_CHECKOUT_PAY:
		case HandMachine.HANDLER_CHECKOUT_PAY_ORDER:
		case HandMachine.HANDLER_TEN_PAY:
		case HandMachine.HANDLER_MO9_PAY:
		case HandMachine.HANDLER_HUAJIAN_PAY:
		case HandMachine.HANDLER_TELECOM_PAY:
		case HandMachine.HANDLER_WG_PAY:
		case HandMachine.HANDLER_FET_PAY:
		case HandMachine.HANDLER_TELEWEB_PAY:
		case HandMachine.HANDLER_EAST_2_PAY:
		case HandMachine.HANDLER_ALIX_PAY_SIMPLE_STANDARD:
		case HandMachine.HANDLER_CHECK_GOOGLE_PAY:
			HandMachine.getHandMachine().handle(msg.what, data.getString("data"));
            break;
		case HandMachine.HANDLER_FORTUMO_PAY:
			final Intent intent = new Intent();
			intent.putExtras(data);
			startActivity(intent);
			break;
        case HandMachine.HANDLER_TWM_PAY: {
            HandMachine.getHandMachine().handle(msg.what, data.get("data"));
            break;
        }
		case HandMachine.HANDLER_HAMI_PAY:
			break;
		// Kept in a field so the picker object stays referenced after this method returns.
		case HandMachine.HANDLER_SAVE_IMAGE:
			saveImage = new SaveImage(this, "UploadImage");
			saveImage.doPickPhotoFromGallery((String) data.get("data"));
			break;
		case HandMachine.HANDLER_DOWNLOAD_IMAGE:
			HandMachine.getHandMachine().handle(msg.what, data.get("data"));
			break;
		case HandMachine.HANDLER_GETGZ:
			// This event's payload travels in msg.obj, not in the Bundle.
			HandMachine.getHandMachine().handle(msg.what, msg.obj);
			break;
		case HandMachine.HANDLER_DOWNLOAD_IMAGE2:
			HandMachine.getHandMachine().handle(msg.what, data.get("data"));
			break;
		// Unlisted IDs, including the timeout IDs, pass the whole Bundle.
		default:
			HandMachine.getHandMachine().handle(msg.what, data);
		}
	}

	/**
	 * setIntent makes later getIntent calls return this newer Intent before HandMachine sees it.
	 */
	protected void onNewIntent(Intent intent) {
		System.out.print("dev new intent ");
		if (null != intent) {
			setIntent(intent);
			HandMachine.getHandMachine().handle("onNewIntent", intent);
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// mTimer comes from the base class and is stopped on every resume.
		if (mTimer != null) {
			mTimer.cancel();
		}
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_APP_RESUME, null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back by onCreate after the Activity is recreated.
		outState.putInt("OutScreenWidth", OutScreenWidth);
		outState.putInt("OutScreenHeight", OutScreenHeight);
	}

	/**
	 * Shows an alert and also posts a notification with ID 0. Cancelling ID 0 first means only the
	 * latest message stays in the shade.
	 */
	@Override
	protected void showDialog(String title, String msg) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title).setMessage(msg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(android.R.drawable.stat_notify_chat).setAutoCancel(true).setContentTitle(title)
				.setContentText(msg).setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(0);
		manager.notify(0, builder.build());
	}

	protected void showdialog() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示").setMessage("你的手机没有sd卡,游戏不支持").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}

	/**
	 * Each lookup below unboxes the map value, so an unknown key throws a NullPointerException.
	 * GetStyle is the exception and falls back to "Transparent".
	 */
	public static int GetDrawable(String key) {
		return mDrawableMap.get(key);
	}

	public static int GetStyle(String key) {
		Integer value = mStyleMap.get(key);

		if (value == null) {
			value = GetStyle("Transparent");
		}

		return value;
	}

	public static int GetId(String key) {
		return mIdMap.get(key);
	}

	public static int GetLayout(String key) {
		return mLayoutMap.get(key);
	}

	public static int GetString(String key) {
		return mStringMap.get(key);
	}

	public static String GetStringMsg(String key) {
		return mStringMsgMap.get(key);
	}

	/**
	 * Matches the nested classes of the given class by simple name. Nested classes with other
	 * names are skipped.
	 */
	public static void SetRes(Class<?> clazz) {
		Class<?>[] list = clazz.getClasses();
		try {
			for (int i = 0; i < list.length; i++) {
				Class<?> cls = list[i];
				String clsName = cls.getSimpleName();

				if (clsName.equals("drawable")) {
					SetResItem(cls, mDrawableMap);
				} else if (clsName.equals("style")) {
					SetResItem(cls, mStyleMap);
				} else if (clsName.equals("layout")) {
					SetResItem(cls, mLayoutMap);
				} else if (clsName.equals("id")) {
					SetResItem(cls, mIdMap);
				} else if (clsName.equals("string")) {
					SetResItem(cls, mStringMap);
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * getInt(null) reads static fields only. An instance or non-int field throws, and the loop
	 * stops at that field.
	 */
	public static void SetResItem(Class<?> clazz, Map<String, Integer> dict) {
		Field[] list = clazz.getFields();
		try {
			for (int i = 0; i < list.length; i++) {
				Integer value = list[i].getInt(null);
				String name = list[i].getName();
				dict.put(name, value);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The ID is registered before the message is queued, so the handler recognizes it. For
	 * example, 1500 is scheduled, while 999 or 2000 is ignored.
	 */
	public static void SetTimeout(int msgid, long delayMillis) {
		if (msgid >= TIMEOUT_MSG_ID_BEGIN && msgid < TIMEOUT_MSG_ID_END) {
			synchronized (mSyncMsgIds) {
				mTimeoutMsgIds.put(msgid, msgid);
			}
			getHandler().sendEmptyMessageDelayed(msgid, delayMillis);
		}
	}

	/**
	 * Stores Field.toString(), which is the field's declaration text, not its value.
	 */
	public static void SetResItem2(Class<?> cls, Map<String, String> dict) {
		Field[] list = cls.getFields();
		try {
			for (int i = 0; i < list.length; i++) {
				dict.put(list[i].getName(), list[i].toString());
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the text as displayed in Dict under "getTextBounds"/"string" and returns its bounds.
	 * When the text is as wide as totalWidth or wider, breakText counts how many characters fit
	 * and the text is cut there with "..." added.
	 */
	public static Rect getTextBounds(String text, String fontFile, int fontSize, int totalWidth) {
		Paint paint = resetPaint(fontFile, fontSize);
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		if (rect.width() >= totalWidth) {
			int count = paint.breakText(text, true, totalWidth, null);
			text = text.substring(0, count) + "...";
			paint.getTextBounds(text, 0, text.length(), rect);
			Dict.setString("getTextBounds", "string", text);
		} else {
			Dict.setString("getTextBounds", "string", text);
		}
		return rect;
	}

	/**
	 * Builds a white, left-aligned, anti-aliased Paint. Only names ending in ".ttf" are loaded,
	 * from the assets "fonts/" folder; any other name keeps the default typeface.
	 */
	public static Paint resetPaint(String fontFile, int fontSize) {
		Paint mPaint = new Paint();
		mPaint.reset();
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(fontSize);
		mPaint.setAntiAlias(true);
		if (null != fontFile && fontFile.length() > 0) {
			if (fontFile.endsWith(".ttf")) {
				Typeface tf = Typeface.createFromAsset(getInstance().getAssets(), "fonts/" + fontFile);
				if (null != tf) {
					mPaint.setTypeface(tf);
				} else {
					mPaint.setTypeface(null);
				}
			}
		}
		return mPaint;
	}
}
