/*
 * Bridges a Lua game script and Android services. Lua stores arguments in the Dict key-value store
 * under a section named after the call, and startLuaCall passes the stored call name to
 * invokeMethod, which routes it to one static handler. Each handler does one or more of three
 * things: writes results back into Dict for Lua to read once the call returns, forwards work to
 * the UI thread through runOnUIThread or to the app Handler as Message objects, or calls back into
 * Lua later by writing Dict and invoking a NativeEvent function on the Lua thread. Socket servers,
 * clients and download listeners live in static maps keyed by handle or URL, so they persist
 * between calls.
 */
package com.lanveria.lordland.fb;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanveria.download.DownloadException;
import com.lanveria.download.ResumableDownloadManager;
import com.lanveria.download.ResumableDownloadManager.DownloadEventListener;
import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.AppHttpPost;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.engine.patchupdate.ApkInstall;
import com.lanveria.engine.patchupdate.ApkMerge;
import com.lanveria.engine.patchupdate.PatchUpdateDir;
import com.lanveria.entity.airpush.RemindTomorrowBroadcast;
import com.lanveria.entity.common.APNUtil;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.godsdk.GodSDKHelper;
import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.godsdk.core.GodSDKCService;
import com.lanveria.iap.gashPay.GashPayDialog;
import com.lanveria.net.BroadCastHelper;
import com.lanveria.net.Broadcast;
import com.lanveria.net.Client;
import com.lanveria.net.Packet;
import com.lanveria.net.Server;
import com.lanveria.util.GPSUtil;
import com.lanveria.util.MD5Util;
import com.lanveria.util.ScreenShot;
import com.lanveria.util.Sha1;
import com.lanveria.util.SimUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one lazily made instance exists, but almost every handler is static and shares the static
 * fields below, so state left by one call is seen by every later call.
 */
public class LuaCallManager {
	
	public final static String TAG_LOG = "LuaCallManager";
	
	/**
	 * Used as both the Dict section and the key; startLuaCall reads the name of the requested call
	 * from this slot.
	 */
	public final static String kluaCallEvent = "LuaCallEvent";
	private static LuaCallManager luaCallManager;
	public static boolean isLuaBackToJava = false;
	
	/**
	 * Maps a download URL to the listener registered for it, so resumeDownloadTask can reattach
	 * the same callbacks; launching the same URL again replaces the earlier entry.
	 */
	private static HashMap<String, DownloadEventListener> sDownloadEventListenerMap = new HashMap<String, DownloadEventListener>();
	
	/**
	 * Creates the instance on first use without locking; later calls return the stored one.
	 */
	public static LuaCallManager getInstance() {
		if (luaCallManager == null) {
			luaCallManager = new LuaCallManager();
		}
		return luaCallManager;
		
	}
	
	/**
	 * Returns the name it dispatched. When no name is stored (null or ""), it returns an empty
	 * string and nothing runs.
	 */
	public String startLuaCall() {
		String luaEvent = Dict.getString(kluaCallEvent, kluaCallEvent);

		if (luaEvent == null || luaEvent.equals("")) {
			return "";
		}
		
		invokeMethod(luaEvent);
		return luaEvent;
	}

	
	/**
	 * Compares the name case-sensitively along a fixed chain; an unknown name does nothing. The
	 * return value is always an empty string, so results travel through Dict and not through this
	 * method. "UpLoadImage" and "UploadImage" are separate entries that lead to different
	 * handlers.
	 */
	public String invokeMethod(String methodStr) {
		Log.i(TAG_LOG, "LuaCallManager methodStr:" + methodStr);
		if (methodStr.equals("init")) {
			init();
		} else if (methodStr.equals("deleteFolder")) {
			deleteFolder();
		} else if (methodStr.equals("getTextBounds")) {
			getTextBounds();
		} else if (methodStr.equals("InitAppInfo")) {
			InitAppInfo();
		} else if (methodStr.equals("CloseStartScreen")) {
			CloseStartScreen();
		} else if (methodStr.equals("CloseLoadDialog")) {
			CloseLoadDialog();
		} else if (methodStr.equals("SetOSTimeout")) {
			SetOSTimeout();
		} else if (methodStr.equals("ClearOSTimeout")) {
			ClearOSTimeout();
		} else if (methodStr.equals("onFailedPay")) {
			onFailedPay();
		} else if (methodStr.equals("GuestZwLogin")) {
			GuestZwLogin();
		} else if (methodStr.equals("FBLogout")) {
			FBLogout();
		} else if (methodStr.equals("FBLogin")) {
			FBLogin();		
		} else if (methodStr.equals("checkGooglePay")) {
			checkGooglePay();		
		} else if (methodStr.equals("GoogleCheckOut")) {
			GoogleCheckOut();
		} else if (methodStr.equals("twWGPay")) {
			twWGPay();
		} else if (methodStr.equals("twFetPay")) {
			twFetPay();
		} else if (methodStr.equals("twTeleWebPay")) {
			twTeleWebPay();
		} else if (methodStr.equals("fortumoPay")) {
			fortumoPay();		
		} else if (methodStr.equals("phoneblfPay")) {
			phoneblfPay();
		} else if (methodStr.equals("east2Pay")) {
			east2Pay();
		} else if (methodStr.equals("twmPay")) {
			twmPay();
		} else if (methodStr.equals("gashPay")) {
			gashPay();
		} else if (methodStr.equals("AlixPaySimpleStandard")) {
			AlixPaySimpleStandard();
		} else if (methodStr.equals("HamiPay")) {
			HamiPay();
		} else if (methodStr.equals("showMorePayWeb")) {
			showMorePayWeb();
		} else if (methodStr.equals("checkOutDeliver")) {
			checkOutDeliver();
		} else if (methodStr.equals("Exit")) {
			Exit();
		} else if (methodStr.equals("Version_sync")) {
			Version_sync();
		} else if (methodStr.equals("updateVersion")) {
			updateVersion();
		} else if (methodStr.equals("setBgMusic")) {
			setBgMusic();
		} else if (methodStr.equals("setBgSound")) {
			setBgSound();
		} else if (methodStr.equals("UpLoadImage")) {
			UpLoadImage();
		} else if (methodStr.equals("DownloadImage")) {
			DownloadImage();
		} else if (methodStr.equals("DownloadImageExt")) {
			DownloadImageExt();
		}        
		  else if (methodStr.equals("becomeActive")) {
			becomeActive();
		} else if (methodStr.equals("resignActive")) {
			resignActive();
		} else if (methodStr.equals("ShowLoading")) {
			ShowLoading();
		} else if (methodStr.equals("HideLoading")) {
			HideLoading();
		} else if (methodStr.equals("NewWebView")) {
			NewWebView();
		} else if (methodStr.equals("NewFullScreenWebView")) {
			NewFullScreenWebView();
		} else if (methodStr.equals("changeWebViewPosAndSize")) {
			changeWebViewPosAndSize();
		} else if (methodStr.equals("openZxingView")) {
			openZxingView();
		} else if (methodStr.equals("closeZxingView")) {
			closeZxingView();
		} else if (methodStr.equals("DelView")) {
			DelView();
		} else if (methodStr.equals("SetWebViewUrl")) {
			SetWebViewUrl();
		} else if (methodStr.equals("newBackButton")) {
			newBackButton();
		}  else if (methodStr.equals("hideBackButton")) {
			hideBackButton();
		}  else if (methodStr.equals("webFrameProperty")) {
			webFrameProperty();
		}  else if (methodStr.equals("hideWebviewFrame")) {
			hideWebviewFrame();
		}  else if (methodStr.equals("onBackButtonClick")) {
			onBackButtonClick();
		}  else if (methodStr.equals("onCloseButtonClick")) {
			onCloseButtonClick();
		} else if (methodStr.equals("GoBackWebView")) {
			GoBackWebView();
		} else if (methodStr.equals("ShowView")) {
			ShowView();
		} else if (methodStr.equals("HideView")) {
			HideView();
		}else if (methodStr.equals("CloseView")) {
			CloseView();
		} else if (methodStr.equals("DeviceShake")) {
			DeviceShake();
		} else if (methodStr.equals("ReportWidelyEvent")) {
			ReportWidelyEvent();
		} else if (methodStr.equals("FlurryEvent")) {
			FlurryEvent();
		} else if (methodStr.equals("FlurryEventMap")) {
			FlurryEventMap();
		} else if (methodStr.equals("FlurryUser")) {
			FlurryUser();
		} else if (methodStr.equals("FlurryError")) {
			FlurryError();
		} else if (methodStr.equals("GetBatteryLevel")) {
			GetBatteryLevel();
		} else if (methodStr.equals("ExitApp")) {
			ExitApp();
		} else if (methodStr.equals("killProcess")) {
			killProcess();
		}else if (methodStr.equals("addShortcut")) {
			addShortcut();
		} else if (methodStr.equals("ShowAlert")) {
			ShowAlert();
		} else if (methodStr.equals("HitAlert")) {
			HitAlert();
		} else if (methodStr.equals("shareToFB")) {
			shareToFB();
		} else if (methodStr.equals("SendFeedFB")) {
			SendFeedFB();
		} else if (methodStr.equals("ShareToFbFriend")) {
			ShareToFbFriend();
		} else if (methodStr.equals("SendFeedWx")) {
			SendFeedWx();
		} else if (methodStr.equals("isWxAvailable")) {
			isWxAvailable();
		} else if (methodStr.equals("UpdateApp")) {
			UpdateApp();
		} else if (methodStr.equals("RebootApp")) {
			RebootApp();
		} else if (methodStr.equals("PopupErrorDialog")) {
			PopupErrorDialog();
		} else if (methodStr.equals("UploadImage")) {
			UploadImage();
		} else if (methodStr.equals("IAPGetProductCount")) {
			IAPGetProductCount();
		} else if (methodStr.equals("IAPSetSiteMid")) {
			IAPSetSiteMid();
		} else if (methodStr.equals("sha1")) {
			sha1();
		} else if (methodStr.equals("OpenUrl")) {
			OpenUrl();
		} else if (methodStr.equals("GetContentFromGZURL")) {
			GetContentFromGZURL();
		} else if (methodStr.equals("SetDeviceBrightness")) {
			SetDeviceBrightness();
		} else if (methodStr.equals("GetDeviceBrightness")) {
			GetDeviceBrightness();
		} else if (methodStr.equals("NewServer")) {
			NewServer();
		} else if (methodStr.equals("DelServer")) {
			DelServer();
		} else if (methodStr.equals("NewClient")) {
			NewClient();
		} else if (methodStr.equals("DelClient")) {
			DelClient();
		} else if (methodStr.equals("ClientSend")) {
			ClientSend();
		} else if (methodStr.equals("StartBroadcast")) {
			StartBroadcast();
		} else if (methodStr.equals("StopBroadcast")) {
			StopBroadcast();
		} else if (methodStr.equals("StartRecvBroadcast")) {
			StartRecvBroadcast();
		} else if (methodStr.equals("StopRecvBroadcast")) {
			StopRecvBroadcast();
		} else if (methodStr.equals("DecodeJsonUnicode")) {
			DecodeJsonUnicode();
		} else if (methodStr.equals("CheckDeviceNetwork")) {
			CheckDeviceNetwork();
		} else if (methodStr.equals("RemindTomorrowBroadcast")) {
			RemindTomorrowBroadcast();
		} else if (methodStr.equals("getContact")) {
			getContact();
		} else if (methodStr.equals("sendSmsToCantact")) {
			sendSmsToCantact();
		} else if (methodStr.equals("getSimCardType")) {
			getSimCardType();
		} else if (methodStr.equals("getSimCardOperator")) {
			getSimCardOperator();
		} else if (methodStr.equals("getNetworkType")) {
			getNetworkType();
		} else if (methodStr.equals("getSubscriberId")) {
			getSubscriberId();			
		} else if (methodStr.equals("OutLog")) {
			OutLog();
		} else if (methodStr.equals("ExitAppOnBackground")) {
			ExitAppOnBackground();
		} else if (methodStr.equals("onLoginSuccess")) {
			onLoginSuccess();
		} else if (methodStr.equals("initFBWebMarketUrl")) {
		    initFBWebMarketUrl();
		} else if (methodStr.equals("UpDumpFile")) {
		    UpDumpFile();
		} else if (methodStr.equals("SetDefaultDeviceBrightness")) {
		    SetDefaultDeviceBrightness();
		} else if (methodStr.equals("callPhone")) {
		    callPhone();
		} else if (methodStr.equals("getGPS")) {
			getGPS();
		} else if (methodStr.equals("launchNewDownloadTask")) {
			launchNewDownloadTask();
		} else if (methodStr.equals("pauseDownloadTask")) {
			pauseDownloadTask();
		} else if (methodStr.equals("resumeDownloadTask")) {
			resumeDownloadTask();
		} else if (methodStr.equals("queryDownloadStatus")) {
			queryDownloadStatus();
		} else if (methodStr.equals("queryDownloadProgress")) {
			queryDownloadProgress();
		} else if (methodStr.equals("deleteDownloadTask")) {
			deleteDownloadTask();
		} else if (methodStr.equals("getEngineStorageRoot")) {
			getEngineStorageRoot();
		} else if (methodStr.equals("getEngineImagePath")) {
			getEngineImagePath();
		} else if (methodStr.equals("getInterExpResDir")) {
			getInterExpResDir();
		} else if (methodStr.equals("isFileOrDirectoryExist")) {
			isFileOrDirectoryExist();
		} else if (methodStr.equals("getDownloadedInterExpList")) {
			getDownloadedInterExpList();
		} else if (methodStr.equals("choosePicture")) {
			choosePicture();
		} else if (methodStr.equals("sendFeedbackPicture")) {
			sendFeedbackPicture();
		} else if (methodStr.equals("onSaveInstanceState")) {
			onSaveInstanceState();
		} else if (methodStr.equals("composeSharePic")) {
			composeSharePic();
		} else if (methodStr.equals("shareToWeixin")) {
			shareToWeixin();
		} else if (methodStr.equals("shareToWeixinTimeline")) {
			shareToWeixinTimeline();
		} else if (methodStr.equals("isPackageInstalled")) {
			isPackageInstalled();
		} else if (methodStr.equals("unzipFile")) {
			unzipFile();
		} else if (methodStr.equals("GetIPAddress")) {
			GetIPAddress();
		} else if (methodStr.equals("GetBGDPChannel")) {
			GetBGDPChannel();
		} else if (methodStr.equals("copyTextToClipBoard")) {
			copyTextToClipBoard();
		} else if (methodStr.equals("GetClientId")) {
			GetClientId();
		} else if (methodStr.equals("GetRuleId")) {
			GetRuleId();
		} else if (methodStr.equals("getAppId")) {
			getAppId();
		} else if (methodStr.equals("getAppKey")) {
			getAppKey();
		} else if (methodStr.equals("updateReplaceVersion")) {
			updateReplaceVersion();
		} else if (methodStr.equals("isSdcardCanWrite")) {
			isSdcardCanWrite();
		} else if (methodStr.equals("getInternalUpdatePathForLua")) {
			getInternalUpdatePathForLua();
		} else if (methodStr.equals("PatchUpdateDir")) {
			PatchUpdateDir();
		} else if(methodStr.equals("MergeNewApk")){
			MergeNewApk();
		} else if(methodStr.equals("PatchApkInstall")){
			PatchApkInstall();
		} else if (methodStr.equals("VerifyMD5")) {
			VerifyMD5();
		} else if (methodStr.equals("createMirrorImage")) {
			createMirrorImage();
		} else if (methodStr.equals("showToast")) {
			showToast();
		} else if (methodStr.equals("webviewPayResponseCallback")) {
			webviewPayResponseCallback();
		} else if (methodStr.equals("createVerticalImage")) {
			createVerticalImage();
		} else if (methodStr.equals("createCrossImage")) {
			createCrossImage();	
		} else if (methodStr.equals("setFrameRate")) {
			setFrameRate();	
		}else if (methodStr.equals("initAdSdk")) {
			initAdSdk();				
		}else if (methodStr.equals("showLanveriaAD")) {
			showLanveriaAD();
		}else if (methodStr.equals("ExtiAppWithAd")) {
			ExtiAppWithAd();
		}else if (methodStr.equals("screenShot")) {
			screenShot();
		}else if(methodStr.equals("initNewFeedBack")){
				initNewFeedBack();
		}else if(methodStr.equals("initNewFeedBackTip")){
				initNewFeedBackTip();
		}else if(methodStr.equals("StartNewFeedBack")){
				StartNewFeedBack();
		}else if(methodStr.equals("isWeiXinSupportToSendFriendCirle")){
			isWeiXinSupportToSendFriendCirle();
		}
		// Every branch reaches this return, whether or not a handler matched.
		return "";

	}	
	

	/**
	 * The thread that last entered runOnUIThread; its own object is the monitor it sleeps on while
	 * waiting, and the field is reset to null when the call ends.
	 */
	public static Thread mLuaThread = null;
	/**
	 * True while a posted runnable has not finished; the onLinked broadcast callback also sets and
	 * clears it around its Dict writes.
	 */
	public static Boolean mThreadWait = false;
	/**
	 * Scratch results that UI-thread runnables fill and the caller reads after a waiting
	 * runOnUIThread; mIntegerResult keeps its last value (255 at start) if a runnable never writes
	 * it.
	 */
	public static Boolean mBooleanResult = false;
	public static int mIntegerResult = 255;
	public static double mDoubleResult = 0.0;
    /**
     * Open socket servers keyed by the handle handed to Lua; only DelServer removes entries.
     */
    private static HashMap<Integer, Server> mServerMap = new HashMap<Integer, Server>();
	/**
	 * The last server handle issued. It is incremented before use, so the first server gets
	 * 1024*1024+1 = 1048577 and later ones count up from there.
	 */
	private static int mServerHandle = 1024 * 1024;
	static HashMap<Integer, Client> mClientMap = new HashMap<Integer, Client>();
	/**
	 * A separate counter for client handles, so a client and a server can carry the same number;
	 * the two maps keep them apart.
	 */
	static int mClientHandle = 1024 * 1024;
	public static int mViewHandle = 0;
	
	/**
	 * Wraps the text HandMachine.getParm returns for key into a Bundle under "data" and posts it
	 * with the given what code. The pay and image handlers write a Dict entry whose section and
	 * key both equal this key just before calling, so the two names must stay identical.
	 */
	public static void sendMessage(String key, int msgID) {
		 String data = HandMachine.getHandMachine().getParm(key);
		 Message msg = new Message();
		 Bundle bundle = new Bundle();
	   	 bundle.putString("data", data);		
	   	 msg.what = msgID;
	   	 msg.setData(bundle);
	   	 AppGameBase.getHandler().sendMessage(msg);
	}
	
	/**
	 * Posts the bundle unchanged; callers here pass null when the message carries no data.
	 */
	public static void sendMessage(int msgId, Bundle bundle) {
		Message msg = new Message();
	    msg.what = msgId;
	    msg.setData(bundle);
	    AppGameBase.getHandler().sendMessage(msg);
	}
	
	/**
	 * Sends a named event as a HANDMACHINE_STRING message, nesting the caller's bundle under
	 * "data" next to the event name under "event"; closeZxingView passes a null bundle.
	 */
	public static void sendMessage(String event, Bundle data) {
		// Tell to Message Service
	    Message message = new Message();
	    Bundle jsBundle = new Bundle();
	    jsBundle.putBundle("data", data);
	    jsBundle.putString("event", event);
	    message.what = HandMachine.HANDMACHINE_STRING;
	    message.setData(jsBundle);
	    AppGameBase.getHandler().sendMessage(message);
	}

	// posts the runnable to the UI handler; when wait is set, the calling thread polls until it has run
	public static void runOnUIThread(final boolean wait, final Runnable runnable) {
		// With wait set, the caller sleeps in 10 ms waits on its own Thread object until the
		// posted runnable clears mThreadWait, so whatever the runnable writes to Dict or to the
		// result fields is in place when this returns. An interrupt ends the wait early and sets
		// the interrupt flag again. Calling with wait on the handler's own thread would never see
		// the flag cleared, because the posted runnable cannot run while this loop holds that
		// thread.
		mLuaThread = Thread.currentThread();
		mThreadWait = true;
		AppGameBase.getHandler().post(new Runnable() {
			@Override
			public void run() {
				runnable.run();
				// Only the waiting form clears the flag here; the non-waiting form has already
				// cleared it on the caller's side.
				if (wait) {
					mThreadWait = false;
				}
			}
		});
		if (wait) {
			try {
				do {
					synchronized (mLuaThread) {
						mLuaThread.wait(10L);
					}
				} while (mThreadWait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} else {
			mThreadWait = false;
		}
		mLuaThread = null;
	}


	/**
	 * The GL surface is read here, on the calling thread, at full display size; only the file
	 * write moves to a new thread. The saved path reaches Lua as FirstScreenShot/path, followed by
	 * NativeEvent.FirstScreenShot on the Lua thread.
	 */
	public static void screenShot() {
		DisplayMetrics metrics = new DisplayMetrics();  
		AppGameBase.mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);  
		final Bitmap bitmap = ScreenShot.createMatchBitmapFromGLSurface(0, 0, metrics.widthPixels, metrics.heightPixels);
		
		Thread saveImageThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				final String imagePath = new ScreenShot().saveBitmap(bitmap);
				AppGameBase.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						Dict.setString("FirstScreenShot", "path", imagePath);
						Sys.callLua("NativeEvent." + "FirstScreenShot");
					}
				});
			}
		});
		saveImageThread.start();
	}
	
	/**
	 * Batch-saves bitmaps through SDTools into the activity's image path; does nothing while that
	 * path is still null.
	 */
	public static void init() {
		
		String imagePath =  AppGameBase.mActivity.mImagePath;
		if ( imagePath != null ) {
			SDTools.batchSaveBmp(AppGameBase.mActivity,imagePath);
		}
	}

	/**
	 * Makes sure the folder exists, then removes the files inside it but keeps any subdirectories.
	 * For a path that does not exist, mkdir creates a single empty directory and no parent
	 * folders.
	 */
	public static void deleteFolder() {
		String folderPath = Dict.getString("deleteFolder", "folderPath");
		System.out.println("devtrace path=" + folderPath);
		File folder = new File(folderPath);
		if (!folder.exists()) {
			folder.mkdir();
		}
		deleteFileChildren(folder);
	}

	/**
	 * Deletes a file, or deletes a directory after first deleting everything below it depth first,
	 * because File.delete only removes an empty directory. A path that is neither a file nor a
	 * directory is left alone.
	 */
	public static void deleteFile(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null && children.length != 0) {
				for (int i = 0; i < children.length; i++) {
					deleteFile(children[i]);
				}
				file.delete();
				return;
			}
			file.delete();
		}
	}

	// deletes the files below the given one; directories themselves are kept
	public static void deleteFileChildren(File file) {
		// Unlike deleteFile, directories are walked but never deleted, so a tree a/b/c.png ends up
		// as the empty folders a/b.
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null && children.length != 0) {
				for (int i = 0; i < children.length; i++) {
					deleteFileChildren(children[i]);
				}
			}
		}
	}

	/**
	 * Copies the whole source into target with one FileChannel.transferTo over inChannel.size();
	 * target is created or overwritten. IOExceptions from opening or transferring reach the
	 * caller, after the finally block has closed whatever was opened.
	 */
	public static void copy_img(File source, File target) throws IOException {
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inStream = new FileInputStream(source);
			outStream = new FileOutputStream(target);
			inChannel = inStream.getChannel();
			outChannel = outStream.getChannel();
			inChannel.transferTo(0L, inChannel.size(), outChannel);
		} catch (Error e) {
			// errors are swallowed; the streams are still closed below
			return;
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (inChannel != null) {
					inChannel.close();
				}
				if (outStream != null) {
					outStream.close();
				}
				if (outChannel != null) {
					outChannel.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
//	initialize the application detailed info
	public static void InitAppInfo() {
		// Publishes build and device facts into the app_info section for Lua to read as soon as
		// the call returns; debug is stored as 1 or 0, and the push registration id goes into a
		// separate Google_GCM section.
		Dict.setString("app_info", "product", AppGame.productName);
		Dict.setString("app_info", "project", AppGame.projectName);
		Dict.setString("app_info", "savePath", AppGame.getInstance().mImagePath);
		Dict.setString("app_info", "target_platform", AppGame.targetPlatform);
		Dict.setString("app_info", "bundle_version", AppGame.versionName);
		Dict.setInt("app_info", "version_code", AppGame.versionCode);
		
		Dict.setString("app_info", "os_version", Build.VERSION.RELEASE);
		Dict.setString("app_info", "device_name", Build.MODEL);
		Dict.setString("app_info", "file_rootpath", "file:///android_asset");
		Dict.setString("app_info", "version_sdk", Build.VERSION.SDK);
		Dict.setInt("app_info", "debug", AppGameBase.isDebug() ? 1 : 0);	
		Dict.setString("app_info", "mac_address", SimUtil.getLocalMacAddress());
		Dict.setString("Google_GCM", "registration_ids", AppGameBase.regid);	
	}
	

	//guest login
	 public static void GuestZwLogin(){

			// Hands the guest login to HandMachine with an empty argument; no result is written
			// here.
			HandMachine.getHandMachine().handle(HandMachine.GUESTZW_LOGIN, "");

		}
	//close loading dialog 
	public static void CloseLoadDialog() {
		// The loading indicator is hidden at once on the calling thread, while the message that
		// closes the loading dialog is posted later from the Lua thread.
		Log.i("Time", "lua close loading dialog");
		HideLoading();
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = AppGameBase.HANDLER_CLOSE_LOADING_DIALOG;
				AppGameBase.getHandler().sendMessage(msg);
				
			}
		});
	}
	
	//close start image
	public static void CloseStartScreen() {
		Log.i("Time", "lua close start screen");
		// Posts HANDLER_CLOSE_START_DIALOG from the Lua thread instead of sending it directly.
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = AppGameBase.HANDLER_CLOSE_START_DIALOG;
				AppGameBase.getHandler().sendMessage(msg);
				
			}
		});
		
	}
	
	//set or cancel the remind-tomorrow notification
	public static void RemindTomorrowBroadcast(){
		// The flag defaults to 1, so when Lua gives no value the reminder is scheduled; 0 cancels
		// it, and any other number does nothing.
		int isOpenRemind = Dict.getInt("RemindTomorrow", "isOpenRemind", 1);
		if ( isOpenRemind == 1 ) {
			RemindTomorrowBroadcast.initRemindTomorrowBroadcast(AppGameBase.mActivity);
		}else  if ( isOpenRemind == 0 ) {
			RemindTomorrowBroadcast.cancelRemindTomorrowBroadcast(AppGameBase.mActivity);
		}
	}
		


	
//set timeout
	public static void SetOSTimeout() {
		// Missing values fall back to timer id 1000 and 1 ms; ClearOSTimeout uses the same id
		// default, so both calls target timer 1000 when Lua leaves out the id.
		AppGame.SetTimeout(Dict.getInt("OSTimeout", "id",1000), Dict.getInt("OSTimeout", "ms",1));		
    }
	//clear timeout
	public static void ClearOSTimeout() {
		AppGame.ClearTimeout(Dict.getInt("OSTimeout", "id",1000));		
    }
	//pay on failed
	public static void onFailedPay() {
		// Only raises NativeEvent.onPayFailed on the Lua thread; no Dict data goes with it.
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				System.out.println("devtrace java NativeEvent.onFailedPay");
				Sys.callLua("NativeEvent." + "onPayFailed");
				
			}
		});
		
	}
	
	public static void SendFeedFB(){    
        // Posts the feed request to the UI thread and returns at once; FBLogin below does the same
        // for login.
        runOnUIThread(false, new Runnable() {
			public void run() {
                Utility.instance.sendFbFeed();
            }
        });
	}
	
	public static void FBLogin(){    
        runOnUIThread(false, new Runnable() {
			public void run() {
                Utility.instance.Login();
            }
        });
	}

	
	public static void FBLogout(){
		// Acts only when Lua sets uninstall to 1; for any other value the call does nothing.
		if (Dict.getInt("FBLogout", "uninstall", 0) == 1) {
			sendMessage("FBLogout" , HandMachine.HANDLER_FB_LOGOUT);
		}
	}

	public static void checkGooglePay() {
		// Copies PayUrl/json_data into PayUrl/PayUrl, the name then passed as key to sendMessage,
		// and posts what code 1009.
		Dict.setString("PayUrl", "PayUrl",
				Dict.getString("PayUrl", "json_data"));
		sendMessage("PayUrl", 1009);
	}
	
	public static void checkOutDeliver() {
		// Joins signedData, signature and chips into JSON text with String.format, placing each
		// value between quotes as it stands, then posts it with what code 182.
		Dict.setString(
				"IAPPayInfo",
				"IAPPayInfo",
				String.format(
						"{\"signedData\":\"%s\",\"signature\":\"%s\",\"chips\":\"%s\"}",
						Dict.getString("IAPPayInfo", "signedData"),
						Dict.getString("IAPPayInfo", "signature"),
						Dict.getString("IAPPayInfo", "chips")));
		sendMessage("IAPPayInfo", 182);
	}
	public static void GoogleCheckOut() {
		System.out.println("devtrace GoogleCheckOut");
		// Takes pid and porder from the Lua JSON and repackages them as productId and orderId,
		// with pmode fixed to "12", the same mode passed as the second argument. For example
		// {"pid":"p1","porder":"o9"} becomes productId p1, orderId o9, pmode 12. If the JSON is
		// malformed or a field is missing, the error is printed and no pay request is made.
		String pay_info = Dict.getString("IAPPayInfo", "json_data");
		try{
			JSONObject  jsonObject = new JSONObject(pay_info);
			String pid = jsonObject.getString("pid");
			String porder = jsonObject.getString("porder");
			Map<String,Object> map = new HashMap<String,Object>(); 
			map.put("productId", pid);
			map.put("orderId", porder);
			map.put("pmode", "12");
			JSONObject json = new JSONObject(map); 			
			String orderData= json.toString();
			GodSDKHelper.getInstance().requestGodSDKPay(orderData, "12");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		
	}
	public static void twWGPay() {
		// Uses the same copy-then-post pattern as the other IAPPayInfo pay routes; only the
		// message code differs from route to route.
		Dict.setString("IAPPayInfo", "IAPPayInfo",
				Dict.getString("IAPPayInfo", "json_data"));
		sendMessage("IAPPayInfo", HandMachine.HANDLER_WG_PAY);
	}
	public static void twFetPay() {
		Dict.setString("IAPPayInfo", "IAPPayInfo",
				Dict.getString("IAPPayInfo", "json_data"));
		sendMessage("IAPPayInfo", HandMachine.HANDLER_FET_PAY);
	}
	//telewebpay
	public static void twTeleWebPay() {
		Dict.setString("IAPPayInfo", "IAPPayInfo",
				Dict.getString("IAPPayInfo", "json_data"));
		sendMessage("IAPPayInfo", HandMachine.HANDLER_TELEWEB_PAY);
	}
	//fortumo pay
	public static void fortumoPay() {
		System.out.println("devtrace fortumoPay");
		// Unlike GoogleCheckOut, this passes the whole Lua JSON to GodSDKHelper unchanged and uses
		// its own pmode field as the mode; phoneblfPay below does the same. A JSON error means no
		// request is made.
		String strJSON = Dict.getString("IAPPayInfo", "json_data");
		try {
			JSONObject jsonObj = new JSONObject(strJSON);
			String pmode = jsonObj.getString("pmode");
			GodSDKHelper.getInstance().requestGodSDKPay(strJSON, pmode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//phone blf pay
	public static void phoneblfPay() {
		System.out.println("devtrace java phoneblfPay");
		String strJSON = Dict.getString("IAPPayInfo", "json_data");
		try {
			JSONObject jsonObj = new JSONObject(strJSON);
			String pmode = jsonObj.getString("pmode");
			GodSDKHelper.getInstance().requestGodSDKPay(strJSON, pmode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//east2 pay
	public static void east2Pay() {	
		Dict.setString("IAPPayInfo", "IAPPayInfo",
				Dict.getString("IAPPayInfo", "json_data"));
		sendMessage("IAPPayInfo", HandMachine.HANDLER_EAST_2_PAY);
		
	}
		
	//tw mo pay
	public static void twmPay() {	
		Dict.setString("IAPPayInfo", "IAPPayInfo",
				Dict.getString("IAPPayInfo", "json_data"));
		sendMessage("IAPPayInfo", HandMachine.HANDLER_TWM_PAY);
		
	}
	
	//gash pay
	public static void gashPay(){
		// The dialog must be built on the UI thread, so its creation is posted with runOnUiThread;
		// the try covers only the posting, not errors raised inside the dialog.
		final String json_data = Dict.getString("IAPPayInfo", "json_data");
		try {
			AppGameBase.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new GashPayDialog(AppGameBase.mActivity, json_data, null).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
   }
	
	// AlixPay
	public static void AlixPaySimpleStandard() {
		Dict.setString("IAPPayInfo", "IAPPayInfo",
				Dict.getString("IAPPayInfo", "json_data"));
		sendMessage("IAPPayInfo", HandMachine.HANDLER_ALIX_PAY_SIMPLE_STANDARD);
	}

	// Hami Pay
	public static void HamiPay() {	
		Dict.setString("IAPPayInfo", "IAPPayInfo",
				Dict.getString("IAPPayInfo", "json_data"));
		sendMessage("IAPPayInfo", HandMachine.HANDLER_HAMI_PAY);
		
	}
	//show moreweb
	public static void showMorePayWeb() {
		// Reuses the IAPPayInfo slot but fills it from FBMorePayWebUrl/payurl instead of
		// json_data.
		Dict.setString("IAPPayInfo", "IAPPayInfo",
				Dict.getString("FBMorePayWebUrl", "payurl"));		
		sendMessage("IAPPayInfo", HandMachine.HANDLER_MOREWEB_PAY);
	}

	public static void IAPSetSiteMid() {
		
	}
	//get product count
	public static void IAPGetProductCount() {
		// Always reports a count of 0, whatever Lua supplied.
		Dict.setInt("IAPGetProductCount", "count", 0);
	}
	//外网下载图片
	public static void DownloadImage() {
		
		// Builds {"imgUrl":...,"imgName":...} from Lua's two fields, inserted as they stand, and
		// stores it where sendMessage("DownloadImage") looks it up.
		Dict.setString("DownloadImage", "DownloadImage", String.format("{\"imgUrl\":\"%s\",\"imgName\":\"%s\"}" ,
				Dict.getString("DownloadImage", "imgUrl"),
				Dict.getString("DownloadImage", "imgName")
				));		
		sendMessage("DownloadImage", HandMachine.HANDLER_DOWNLOAD_IMAGE);

	}
	/**
	 * Works like DownloadImage but uses the DownloadImage2 section and its own message code, so
	 * two requests can be staged without overwriting each other's parameters.
	 */
	public static void DownloadImageExt() {
		
		Dict.setString("DownloadImage2", "DownloadImage2", String.format("{\"imgUrl\":\"%s\",\"imgName\":\"%s\"}" ,
				Dict.getString("DownloadImage2", "imgUrl"),
				Dict.getString("DownloadImage2", "imgName")
				));		
		sendMessage("DownloadImage2", HandMachine.HANDLER_DOWNLOAD_IMAGE2);

	}
	public static void UpLoadImage() {
		// Posts HANDLER_SAVE_IMAGE with the text stored under UploadImage; the differently cased
		// UploadImage entry calls Utility.uploadImage instead.
		sendMessage("UploadImage", HandMachine.HANDLER_SAVE_IMAGE);		
	}
	public static void Exit() {		
		// Posts the exit message with no data; ExitApp and killProcess take separate routes
		// through Utility on the UI thread.
		Message msg = new Message();
		msg.what = HandMachine.HANDLER_EXIT;
		AppGameBase.getHandler().sendMessage(msg);
	}
	
	public static void Version_sync() {
		HandMachine.getHandMachine().handle(HandMachine.VERSION, "");
	}
	
	public static void updateVersion() {
		Message msg = new Message();
		msg.what = HandMachine.UPDATEVERSION;
		AppGameBase.getHandler().sendMessage(msg);
	}

	public static void setBgMusic() {
		HandMachine.getHandMachine().handle(HandMachine.SETMUSIC, "");
	}

	public static void setBgSound() {
		HandMachine.getHandMachine().handle(HandMachine.SETSOUND, "");
	}
	
	public static void becomeActive() {
		// becomeActive and resignActive only pass the lifecycle notice to Lua on the Lua thread.
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				Sys.callLua("NativeEvent." + "onBecomeActive");
			}
		});
	}

	public static void resignActive(){
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Sys.callLua("NativeEvent." + "onResignActive");
			}
		});
	}

	public static void ShowLoading(){
		// Any nonzero mask value turns the mask on, and the default 0 leaves it off. Runs on the
		// calling thread, not through runOnUIThread.
		boolean isMask = Dict.getInt("ShowLoading", "mask", 0) != 0;
		Utility.instance.showLoading(isMask);
	}

	public static void HideLoading() {
		Utility.instance.hideLoading();
	}

	public static void HttpPost() {
		new AppHttpPost().Execute();
	}

	public static void NewWebView() {		
		// The handle is allocated on the calling thread and written to NewWebView/handle before
		// the view exists, since creation is only posted. Lua holds a valid handle at once, but
		// the view appears later. Missing geometry values default to 0.
		final int x = Dict.getInt("NewWebView", "x", 0);
		final int y = Dict.getInt("NewWebView", "y", 0);
		final int width  = Dict.getInt("NewWebView", "width", 0);
		final int height = Dict.getInt("NewWebView", "height", 0);
		final int handle =  Utility.instance.newViewHandle();
		runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
				Utility.instance.newWebView(handle,x, y, width, height);
				
			}
		});
		Dict.setInt("NewWebView", "handle", handle);
	}
	
	public static void NewFullScreenWebView() {
		
		// Reads the same NewWebView section as NewWebView and writes its handle back there, so Lua
		// fills one section for both kinds of view.
		final int x = Dict.getInt("NewWebView", "x", 0);
		final int y = Dict.getInt("NewWebView", "y", 0);
		final int width  = Dict.getInt("NewWebView", "width", 0);
		final int height = Dict.getInt("NewWebView", "height", 0);
		final int handle =  Utility.instance.newViewHandle();
		runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
				Utility.instance.newFullScreenWebView(handle,x, y, width, height);
				
			}
		});
		Dict.setInt("NewWebView", "handle", handle);
		
	}
	
	public static void changeWebViewPosAndSize() {
		// Handle and geometry all default to 0 when Lua leaves them out; the resize runs later on
		// the UI thread.
		final int handle =  Dict.getInt("changeWebViewPosAndSize", "handle", 0);
		final int x = Dict.getInt("changeWebViewPosAndSize", "x", 0);
		final int y = Dict.getInt("changeWebViewPosAndSize", "y", 0);
		final int width  = Dict.getInt("changeWebViewPosAndSize", "width", 0);
		final int height = Dict.getInt("changeWebViewPosAndSize", "height", 0);
		runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
				Utility.instance.changeWebViewPosAndSize(handle,x, y, width, height);
				
			}
		});
	}
	
	public static void openZxingView() {		
		// Sends the geometry as JSON with every number quoted and h written before w. For example
		// x 10, y 20, width 300, height 200 become {"x":"10","y":"20","h":"200","w":"300"}.
		final int x = Dict.getInt("openZxingView", "x", 0);
		final int y = Dict.getInt("openZxingView", "y", 0);
		final int width  = Dict.getInt("openZxingView", "width", 0);
		final int height = Dict.getInt("openZxingView", "height", 0);		
		String json_data = String.format(Locale.getDefault(),
				"{\"x\":\"%d\",\"y\":\"%d\",\"h\":\"%d\",\"w\":\"%d\"}", x, y,
				width, height);
		Bundle bundle = new Bundle();
		bundle.putString("data", json_data);
		sendMessage("kOpenZxingView", bundle);
	}
	
	public static void closeZxingView() {
		// Sends the close event with a null data bundle.
		sendMessage("kCloseZxingView", null);
	}

	public static void SetWebViewUrl() {
		// The URL and handle are read before posting, so the pending load is not affected if Lua
		// rewrites the section afterwards.
		final int handle = Dict.getInt("SetWebViewUrl", "handle", 0);
		final String url = Dict.getString("SetWebViewUrl", "url");
		runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
				Utility.instance.setWebViewUrl(handle, url);
				
			}
		});
	}
	
	public static void newBackButton(){
		// Each missing geometry field defaults to 0; the button is created later on the UI thread.
		final int x = Dict.getInt("newBackButton", "x", 0);
		final int y = Dict.getInt("newBackButton", "y", 0);
		final int width  = Dict.getInt("newBackButton", "width", 0);
		final int height = Dict.getInt("newBackButton", "height", 0);
		
		runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
				Utility.instance.newBackButton(x, y, width, height);
				
			}
		});
	}	
	
	public static void hideBackButton(){
		runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
				Utility.instance.hideBackButton();
				
			}
		});
	}
	
	public static void webFrameProperty(){
		// Same four-field geometry pattern as newBackButton, applied to the web view frame.
		final int x = Dict.getInt("webFrameProperty", "x", 0);
		final int y = Dict.getInt("webFrameProperty", "y", 0);
		final int width  = Dict.getInt("webFrameProperty", "width", 0);
		final int height = Dict.getInt("webFrameProperty", "height", 0);
		
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.webFrameProperty(x, y, width, height);
				
			}
		});	
	}
	
	public static void hideWebviewFrame(){
		runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
				Utility.instance.hideWebviewFrame();
				
			}
		});
	}
	
	public static void onBackButtonClick() {
		// onBackButtonClick and onCloseButtonClick only raise the matching NativeEvent on the Lua
		// thread; they carry no Dict data.
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				Sys.callLua("NativeEvent." + "onBackButtonClick");
			}
		});
	}
	
	public static void onCloseButtonClick(){
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				Sys.callLua("NativeEvent." + "onCloseButtonClick");
			}
		});	
	}

	public static void GoBackWebView() {
		// Asks canGoBackWebView on the calling thread and reports 1 or 0 in GoBackWebView/result
		// before returning. The back navigation and the onWebViewGoBack notice are posted only
		// when going back is possible.
		final int handle = Dict.getInt("GoBackWebView", "handle", 0);
		mBooleanResult = false;
		mBooleanResult = Utility.instance.canGoBackWebView(handle);
		Dict.setInt("GoBackWebView", "result", mBooleanResult ? 1 : 0);
		if(mBooleanResult) {
			runOnUIThread(false, new Runnable() {
				
				@Override
				public void run() {
					Utility.instance.goBackWebView(handle);
					onWebViewGoBack(handle);
				}
			});	
		}
	}
	public static void ShowView() {
		// flagStr and contact are passed to Utility unchanged; HideView and CloseView below follow
		// the same read-then-post pattern with their own sections.
		final int handle = Dict.getInt("ShowView", "handle", 0);
		final String flagStr = Dict.getString("ShowView", "flagStr");
		final String contact = Dict.getString("ShowView", "contact");
		runOnUIThread(false, new Runnable() {			
			@Override
			public void run() {
				Utility.instance.showView(handle, flagStr, contact);
				
			}
		});	
	}
	
	public static void HideView() {
		final int handle = Dict.getInt("HideView", "handle", 0);
		final String flagStr = Dict.getString("HideView", "flagStr");
		runOnUIThread(false, new Runnable() {			
			@Override
			public void run() {
				Utility.instance.hideView(handle, flagStr);
				
			}
		});
	}
	
	public static void CloseView() {
		final int handle = Dict.getInt("CloseView", "handle", 0);
		final String flagStr = Dict.getString("CloseView", "flagStr");
		runOnUIThread(false, new Runnable() {			
			@Override
			public void run() {
				Utility.instance.closeView(handle, flagStr);
				
			}
		});
	}
	
	public static void DelView() {
		// Takes only the handle; when it is missing, Utility receives 0.
		final int handle = Dict.getInt("DelView", "handle", 0);
		runOnUIThread(false, new Runnable() {			
			@Override
			public void run() {
				Utility.instance.delView(handle);
				
			}
		});	
	}
	
	public static void DeviceShake(){		
		runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
				Utility.instance.deviceShake();
				
			}
		});
    	
	}	
	
	public static void ReportWidelyEvent() {		
	}	
	
	public static void FlurryEvent() {
	}
	
	public static void FlurryEventMap() {
	}
	public static void FlurryUser() {
	}
	public static void FlurryError() {
	}
   //read the local battery
   public static void GetBatteryLevel() {
	   // Stores Utility's battery reading as a double, read on the calling thread, so the value is
	   // ready when the call returns.
	   Dict.setDouble("GetBatteryLevel", "GetBatteryLevel", Utility.instance.getBatteryInfo());	
   }
   //application exit 
   public static void ExitApp() {
	   runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
				Utility.instance.exitApp();
				
			}
		});

   }
   
   public static void ExitAppOnBackground() {
	   // A positive time in ms schedules the exit notification, carried as a long under "time";
	   // zero, a negative value or no value cancels it with a null bundle.
	   int ms = Dict.getInt("ExitAppOnBackground", "time", 0);
	   if ( ms > 0 ) {
		Bundle bundle = new Bundle();
		bundle.putLong("time", ms);
		sendMessage(HandMachine.HANDLER_START_NOTIFICATION_EXITAPP, bundle);
	   } else {
		sendMessage(HandMachine.HANDLER_CANCEL_NOTIFICATION_EXITAPP, null);
	   }
   }
   //set app shortcut
   public static void addShortcut() {
	   
	   runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
					Utility.instance.addShortcut();
			}
		});	

   }

	public static void killProcess() {
		runOnUIThread(false, new Runnable() {

			@Override
			public void run() {
				Utility.instance.killProcess();
			}
		});

	}
   
   public static void HitAlert() {
	   runOnUIThread(false, new Runnable() {
		   @Override
		   public void run() {
			   Utility.instance.hitAlert();
		   }
	   });
   }
   //exit by ad
   public static void ExtiAppWithAd() {
	   runOnUIThread(false, new Runnable() {
		   @Override
		   public void run() {
			   Utility.instance.extiAppWithAd();
		   }
	   });
   }
   // get the text bounds	
   public static void getTextBounds() {
	  // Stores only the width of the measured rectangle; fontSize and widthLimit default to 0.
	  Dict.setInt("getTextBounds", "result", 
		       AppGame.getTextBounds(
		    		   Dict.getString("getTextBounds", "text"),
		    		   Dict.getString("getTextBounds", "fontName"),
		    		   Dict.getInt("getTextBounds", "fontSize", 0),
		    		   Dict.getInt("getTextBounds", "widthLimit", 0)).width());
   }
	public static void ShowAlert() {
		final String title = Dict.getString("ShowAlert", "title");
		final String content = Dict.getString("ShowAlert", "content");
		final String cancelBut = Dict.getString("ShowAlert", "cancelBut");
		final String okBut = Dict.getString("ShowAlert", "okBut");
		// Any nonzero close value becomes true; the four strings go to Utility unchanged.
		final boolean close = Dict.getInt("ShowAlert", "close", 0) != 0;
		runOnUIThread(false, new Runnable() {

			@Override
			public void run() {
				Utility.instance.showAlert(title, content, cancelBut, okBut, close);
			}
		});
	}
   
    public static void shareToFB() {
    	// All share fields are read on the calling thread before posting, so Lua can overwrite the
    	// shareToFB section right after this returns without changing the share in progress.
    	final int shareType = Dict.getInt("shareToFB", "shareType", 0);
    	final String title = Dict.getString("shareToFB", "title");
    	final String contentDesc  = Dict.getString("shareToFB", "contentDesc");
    	final String contentUrl  = Dict.getString("shareToFB", "contentUrl");
    	final String imgUrl  = Dict.getString("shareToFB", "imgUrl");
    	Log.d("LuaCallManager__shareToFB__imgUrl",String.valueOf(imgUrl));
    	runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
				Utility.instance.shareToFB(shareType, title, contentDesc, contentUrl,imgUrl);
				
			}
		});	
    }
    
    public static void ShareToFbFriend(){
    	runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
                Utility.instance.sendFbFriend();
				
			}
		});		
    }
    
    public static void OpenUrl() {
    	// The URL is captured before posting, so the open uses the value present at call time.
    	final String url = Dict.getString("OpenUrl", "url");
    	runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
				Utility.instance.openUrl(url);
				
			}
		});	
    }
    
    public static void UpdateApp() {  
    	final String url = Dict.getString("UpdateApp", "url");
    	// The update is forced only when force is exactly 1; any other value, including the
    	// default 0, makes it optional.
    	final int force = Dict.getInt("UpdateApp", "force", 0);
    	runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
				Utility.instance.updateApp(url, force == 1);
				
			}
		});	
    }
    
    public static void RebootApp() {
    	// Takes no arguments; the restart runs on the UI thread after this method has returned.
    	runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
				Utility.instance.rebootApp();
				
			}
		});	
    }
    public static void PopupErrorDialog() {
		final String msg = Dict.getString("PopupErrorDialog", "msg");
		runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
				Utility.instance.popupErrorDialog(msg);				
			}
		});
    }
    public static void UploadImage() {  
    	// This is the "UploadImage" entry; url and data go unchanged to Utility, unlike the
    	// message-based UpLoadImage route.
    	final String url = Dict.getString("UploadImage", "url");
    	final String data = Dict.getString("UploadImage", "data");
    	runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
				Utility.instance.uploadImage(url, data);
				
			}
		});	
    }
   

	public static void shareToWeixinTimeline() {
		// The image path is resolved with getPathByType before posting. A missing imagePathType
		// defaults to -1, which takes the default branch there and prefixes the engine image path.
		final String appid = Dict.getString("shareToWeixinTimeline", "appid");
		final int shareType = Dict.getInt("shareToWeixinTimeline", "type", 0);
		String imgUrl = Dict.getString("shareToWeixinTimeline", "imgUrl");
		final boolean isShareFriend = Dict.getInt(
				"shareToWeixinTimeline", "circleOfFriends", 0) == 1;
		int imagePathType = Dict.getInt("shareToWeixinTimeline", "imagePathType", -1);
		final String imgPath = getPathByType(imagePathType, imgUrl);
		Log.d("LuaCallManager_sharetoWeixin_js_imgPath:",imgPath);
		
		runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
				Utility.instance.shareToWeixinTimeline(appid, shareType, imgPath,
						isShareFriend);
			}
		});
	}
	
	public static void shareToWeixin() {
		// Unlike shareToWeixinTimeline, imgUrl is passed as given, without getPathByType, and the
		// friend flag comes from shareFriend instead of circleOfFriends.
		final String appid = Dict.getString("shareToWeixin", "appid");
		final int shareType = Dict.getInt("shareToWeixin", "shareType", 0);
		final String title = Dict.getString("shareToWeixin", "title");
		final String desc = Dict.getString("shareToWeixin", "desc");
		final String imagePath = Dict.getString("shareToWeixin", "imgUrl");
		final String webpageUrl  = Dict.getString("shareToWeixin", "webUrl");
		final boolean isShareFriend = Dict.getInt(
				"shareToWeixin", "shareFriend", 0) == 1;
		Log.d("LuaCallManager_sharetoWeixin_js_weburl:", webpageUrl);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.shareToWeixin(appid, shareType, title, desc,
						imagePath,webpageUrl, isShareFriend);
			}
		});
	}
	
	public static void isWxAvailable() {
		// Waits for the UI thread, so isWxAvailable/Available holds 1 or 0 by the time Lua reads
		// it after this call.
		runOnUIThread(true, new Runnable() {
			@Override
			public void run() {
				boolean isInstalled = Utility.instance.isWXAppInstalled();
				Log.d("LuaCallManager_js__isInstalled:" , isInstalled+"");
				if(isInstalled){
					Dict.setInt("isWxAvailable", "Available", 1);
				}else{
					Dict.setInt("isWxAvailable", "Available", 0);
				}

			}
		});
	}
	
	public static void isWeiXinSupportToSendFriendCirle() {
		// Uses the same waiting pattern and writes its flag into the isWxAvailable section under
		// Support, beside Available.
		runOnUIThread(true, new Runnable() {
			@Override
			public void run() {
				boolean isSupport = Utility.instance.isSupportSendToFriendsCircle();
				Log.d("LuaCallManager_js__isWeiXinSupportToSendFriendCirle:" , isSupport+"");
				if(isSupport){
					Dict.setInt("isWxAvailable", "Support", 1);
				}else{
					Dict.setInt("isWxAvailable", "Support", 0);
				}

			}
		});
	}
	
    public static void SendFeedWx(){
    	
    	// Stages url, appid and message as JSON in the isWxAvailable/isWxAvailable slot, the name
    	// then passed to sendMessage; values are inserted as they stand.
    	Dict.setString("isWxAvailable", "isWxAvailable", String.format("{\"url\":\"%s\",\"appid\":\"%s\",\"message\":\"%s\"}" ,
							Dict.getString("SendFeedWx", "url"),
							Dict.getString("SendFeedWx", "appid"),
							Dict.getString("SendFeedWx", "message")
					));		
		sendMessage("isWxAvailable", HandMachine.HANDLER_WX_SHARE);
    }
    public static void DecodeJsonUnicode() {
    	String encodeString;
    	String oString = Dict.getString("DecodeJsonUnicode", "str");
    	try{
    		JSONObject jsonObject = new JSONObject(oString);
    		encodeString = jsonObject.toString();
    		Dict.setString("DecodeJsonUnicode", "result", encodeString);
    	}catch(JSONException e){
    		e.printStackTrace();
    		try{
    			JSONArray jsonArray = new JSONArray(oString);
    			encodeString = jsonArray.toString();
    			Dict.setString("DecodeJsonUnicode", "result", encodeString);
    		}catch(JSONException e1){
    			e1.printStackTrace();
    			Dict.setString("DecodeJsonUnicode", "result", oString);
    		}
    	}
    }
    
    public static void sha1() {
    	// Hashes sha1/input with UtilTool's SHA1 encoding and writes the resulting text to
    	// sha1/output on the calling thread.
    	String encodeString = UtilTool.encodeString("SHA1",Dict.getString("sha1", "input"));
    	Dict.setString("sha1", "output", encodeString);
    }
    
    public static void GetContentFromGZURL() {  
    	final String url = Dict.getString("GetContentFromGZURL", "url");
		// Unlike the other posts here, the URL travels in msg.obj and not in a Bundle.
		Message msg = new Message();
		msg.what = HandMachine.HANDLER_GETGZ;
		msg.obj = url;
		AppGameBase.getHandler().sendMessage(msg);
    }
    
    public static void SetDeviceBrightness() {  
    	// Maps Lua's 0 to 1 level onto 25 to 255. A value of 0.5 gives (int)(0.5*230)+25 = 140, 0
    	// gives 25 and 1 gives 255; the cast truncates before the offset is added.
    	final int value = (int)(Dict.getDouble("SetDeviceBrightness", "value", 0) * 230) + 25;
    	runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
				Utility.instance.setBrightness(value);
				
			}
		});	
    }
    
    public static void GetDeviceBrightness() {
    	// Waits for the UI read, then reverses SetDeviceBrightness's mapping: a raw value of 140
    	// gives (140-25)/230 = 0.5, and any raw value of 25 or less is reported as 0.
    	runOnUIThread(true, new Runnable() {
			
			@Override
			public void run() {
				mIntegerResult = Utility.instance.getBrightness();
				
			}
		});	
    	double result = mIntegerResult;
    	result = result > 25 ? (result - 25) / 230 : 0;
    	Dict.setDouble("GetDeviceBrightness", "value", result);
    }

    	public static void SetDefaultDeviceBrightness() {
		// Records the current raw brightness in Utility.defaultBrightness on the UI thread;
		// nothing is returned to Lua.
		runOnUIThread(false, new Runnable() {
	
		@Override
		public void run() {
			Utility.defaultBrightness = Utility.instance.getBrightness();
		}
		});

	}

	public static void NewServer() {
		// Port 0, or no port, writes result 0 and creates nothing. Otherwise a new handle is
		// issued and written to NewServer/handle before open() runs, and no result key is written
		// on success. The listener receives the handle so its events can name their server.
		int port = Dict.getInt("NewServer", "port", 0);
		if(port == 0) {
			Dict.setInt("NewServer", "result",0);
		}else {
			mServerHandle++;
			final int handle = mServerHandle;
	        Server server = new Server(port);
	        server.setServerListener(new ServerEventListener(handle));
	        mServerMap.put(mServerHandle, server);
			Dict.setInt("NewServer", "handle", handle);
			server.open();				
		}
	}
	public static void DelServer() {
		// Handle 0 leaves Dict untouched, an unknown handle gives result 0, and a known server is
		// closed and removed from the map, giving result 1.
		int handle = Dict.getInt("DelServer", "handle", 0);
		if(handle != 0) {
			Server server = mServerMap.get(handle);
			if(server == null) {
				Dict.setInt("DelServer", "result",0);				
			}else {
				server.close();
				mServerMap.remove(handle);
				Dict.setInt("DelServer", "result",1);		
			}
		}
	}
    public static void NewClient(){
		 // Unlike NewServer, there is no port check: a handle is always issued and the client
		 // opened, even for port 0. The listener is attached before open() is called.
		 String ip =  Dict.getString("NewClient", "ip");
		 int port = Dict.getInt("NewClient", "port", 0);
		mClientHandle++;
		int handle = mClientHandle;
        Client client = new Client(ip,port);
        mClientMap.put(mClientHandle, client);
        Dict.setInt("NewClient","handle",handle);
        SetClientListener(client,handle);
        client.open();
    }
	public static void DelClient() {
	    // Result 1 means a client was found, closed and removed from the map; 0 means the handle
	    // was unknown.
	    int handle = Dict.getInt("DelClient", "handle", 0);
		Client client = mClientMap.get(handle);
		if(client == null) {
        	Dict.setInt("DelClient", "result",0);
		}else {
			client.close();
			mClientMap.remove(handle);
	        Dict.setInt("DelClient", "result",1);
		}
	}
	public static void ClientSend() {
		// The packet text is wrapped in a Packet as it stands; result 1 only says that a client
		// existed and send was called.
		int handle =  Dict.getInt("ClientSend", "handle", 0);
		Client client = mClientMap.get(handle);
		if(client == null) {
			Dict.setInt("ClientSend", "result",0);					
		}else {
			String pack = Dict.getString("ClientSend", "packet");
			client.send(new Packet(pack));
			Dict.setInt("ClientSend", "result",1);					
		}
	}
    public static void SetClientListener(Client cli,int handle) {
    	cli.setSocketListener(new SocketEventListener(handle));
    }
    
   public static void StartBroadcast() {
	  // Missing ports default to 0 and are passed straight to BroadCastHelper.
	  int port =  Dict.getInt("StartBroadcast", "port", 0);
	  int cast_port =  Dict.getInt("StartBroadcast", "cast_port", 0);
	  BroadCastHelper.startBroadcast(port, cast_port);
    }

   public static void StopBroadcast() {
	   BroadCastHelper.stopBroadcast();
    }

    public static void StartRecvBroadcast() {
		// Only onLinked does anything: it writes the peer's ip and port into StartRecvBroadcast,
		// replacing the port Lua supplied, and the port is now stored as text. Every other
		// callback is empty.
		int port = Dict.getInt("StartRecvBroadcast", "port", 0);
		Broadcast.setBroadcastListener(new BroadcastEventListener());
		Broadcast.startRecv(port, new Broadcast.Shared() {

			public void onError() {
			}

			public void onLinked(String ip, String port) {
	        	mThreadWait = true;
				Dict.setString("StartRecvBroadcast", "ip", ip);
				Dict.setString("StartRecvBroadcast", "port", port);
				mThreadWait =false;
			}

			public void onClientLost(String ip, String port) {
			}

			public void onCursor(String ip, String port, String param) {
			}

			public void onDrive(String ip, String port) {	
				
			}

			public void onTransform(String ip, String port) {
			}

			public void onRspShare(String ip, String port, String param) {
			}

			public void onRspDrive(String ip, String port) {
			}

			public void onRspProp(String ip, String port,
					String prop, String value) {
			}

			public void onRspPlist(String ip,
					String port, String json_value) {
			}

			public void onRspTransform(String ip, String port, String param) {
				
			}

		});		
    }
    public static void StopRecvBroadcast() {
        Broadcast.stopRecv();
    }
    
    public static void UpDumpFile() {     	
    	// url, data and file path are captured before posting and passed to Utility on the UI
    	// thread.
    	final String url = Dict.getString("UpDumpFile", "url");
    	final String data = Dict.getString("UpDumpFile", "data");
    	final String filepath = Dict.getString("UpDumpFile", "filepath");
    	runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
				Utility.instance.upDumpFile(url, data, filepath);
				
			}
		});	
    }
    
    public static void CheckDeviceNetwork() {
		// The type and name come from Utility's static fields as they stand right after the
		// availability check.
		Dict.setInt("CheckDeviceNetwork","result", Utility.instance.isNetworkAvailable()? 1: 0);
		Dict.setInt("CheckDeviceNetwork","type",Utility.mNetworkType);
		Dict.setString("CheckDeviceNetwork","name",Utility.mNetworkTypeName);
	}
    
    public static void getContact() {
    	// Fills phoneContact/contact on the calling thread, so the list is ready when the call
    	// returns.
    	String contacts = Utility.getContactList();
		Dict.setString("phoneContact", "contact", contacts);		
	}

	public static void sendSmsToCantact() {
		// Reads both arguments from the sendContact section, not from a section named after this
		// method.
		String contact = Dict.getString("sendContact", "contact");
		String smsTx = Dict.getString("sendContact", "smsTx");		
		Utility.sendSmsToContact(contact, smsTx);		
	}
	public static void getSimCardType() {
		int type = SimUtil.getSimType();
		Dict.setInt("SimCardType", "type", type);
	}
	public static void getSubscriberId() {
		// Stores the text from SimUtil.getSimOperator under SimSubscriberId/id.
		String simOperator = SimUtil.getSimOperator();
		Dict.setString("SimSubscriberId", "id", simOperator);			
	}
	public static void getNetworkType() {
		String networkType = APNUtil.getNetworkType();
		Dict.setString("networkType","type",networkType);		
	}
	public static void getSimCardOperator() {
		String operatorName = SimUtil.getSimNameOperator();
		Dict.setString("SimCardOperator","operator",operatorName);
		
		Log.i("SimNameOperator = " ,  operatorName);
	}
	
	public static void OutLog() {
		// Lua supplies both tag and message; they are logged at verbose level.
		Log.v(Dict.getString("OutLog", "tag"), Dict.getString("OutLog", "msg"));
	}	
	
	public static void initFBWebMarketUrl() {
        // 支付参数
        int appid = Dict.getInt("FBWebMarketUrl", "appid", 114); // 资源appid
        String sitemid = Dict.getString("FBWebMarketUrl", "sitemid"); // 处于appid中的资源id
        int sid = 7;
        String token = "YOUR_PAY_TOKEN"; // 支付token
        long t = System.currentTimeMillis();
        String _sig = sid + "|" + appid + "|" + sitemid + "|" + token + "|" + t;
        String sig = Sha1.Encrypt(_sig);
        Resources res = AppGameBase.mActivity.getResources();
        Configuration c = res.getConfiguration();
        // The region is HK only when the device locale's country is exactly HK; every other
        // country, including an empty one, gives TW.
        String lc = "HK";
        if (c.locale.getCountry() == null
                || !c.locale.getCountry().equals("HK")) {
            lc = "TW";
        }

        String url = "http://pay.example/m/index.php?app=ddz&sid=" + sid
        		+ "&appid=" + appid + "&sitemid=" + sitemid + "&lc=" + lc
        		+ "&t=" + t + "&sig=" + sig; // 商城打开网页支付面板的链接 
        Dict.setString("FBWebMarketUrl", "url", url);
        System.err.println("url:" + url);
	}

	public static void getGPS() {
		// Stores GPSUtil's position text under gps_info/gps_pos on the calling thread.
		Dict.setString("gps_info", "gps_pos", GPSUtil.getGPSPos());
	}

	public static void callPhone() {
		// A null number skips the call, and a failure to start the call activity is caught inside
		// the runnable; the number is appended after tel: as given.
		final String phoneNum = Dict.getString("callPhone", "phoneNum");
		if (phoneNum != null) {
			runOnUIThread(false, new Runnable() {
				@Override
				public void run() {
					try {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
						AppGameBase.mActivity.startActivity(intent);
					} catch (Exception e) {
						// the call is silently skipped when it cannot be started
					}
				}
			});
		}
	}

	public static void launchNewDownloadTask() {
		// The listener passes each download event to Lua by writing the matching Dict section and
		// calling NativeEvent with the same name, on whatever thread delivers the event. Byte
		// counts are narrowed to int, so sizes above 2147483647 do not survive intact. The
		// listener is stored by URL after the launch so a later resume can reuse it.
		final String url = Dict.getString("launchNewDownloadTask", "url");
		DownloadEventListener listener = new DownloadEventListener() {
			
			@Override
			public void onDownloadSuccess(String url) {
				Dict.setString("DownloadSuccess", "url", url);
				Sys.callLua("NativeEvent." + "DownloadSuccess");
			}
			
			@Override
			public void onDownloadStart(String url, long fileSize, boolean canResume) {
				Dict.setString("DownloadStart", "url", url);
				Dict.setInt("DownloadStart", "fileSize", (int)fileSize);
				Dict.setInt("DownloadStart", "canResume", canResume?1:0);
				Sys.callLua("NativeEvent." + "DownloadStart");
				
			}
			
			@Override
			public void onDownloadProccess(String url, long downloadedSize,
					long totalSize) {
				Dict.setString("DownloadProccess", "url", url);
				Dict.setInt("DownloadProccess", "downloadedSize", (int)downloadedSize);
				Dict.setInt("DownloadProccess", "totalSize", (int)totalSize);
				Sys.callLua("NativeEvent." + "DownloadProccess");
				
			}
			
			@Override
			public void onDownloadException(String url, DownloadException de) {
				Dict.setString("DownloadException", "url", url);
				Dict.setString("DownloadException", "Error", de.getMessage());
				Sys.callLua("NativeEvent." + "DownloadException");
				
			}

			@Override
			public void onDownloadTaskNotExist(String url) {
				Dict.setString("DownloadTaskNotExist", "url", url);
				Sys.callLua("NativeEvent." + "DownloadTaskNotExist");
			}

		};
		ResumableDownloadManager.getInstance().launchNewDownloadTask(url,
				listener);
		sDownloadEventListenerMap.put(url, listener);
	}

	public static void pauseDownloadTask() {
		// Pausing needs only the URL; the listener stays in sDownloadEventListenerMap for a later
		// resume.
		final String url = Dict.getString("pauseDownloadTask", "url");
		ResumableDownloadManager.getInstance().pauseDownloadTask(url);
	}

	public static void resumeDownloadTask() {
		// Reuses the listener stored at launch. For a URL never launched in this process, an
		// equivalent listener is built so events still reach Lua, but that listener is not added
		// to the map.
		final String url = Dict.getString("resumeDownloadTask", "url");
		DownloadEventListener listener = sDownloadEventListenerMap
				.get(url);
		if (listener == null) {
			listener = new DownloadEventListener() {

				@Override
				public void onDownloadSuccess(String url) {
					Dict.setString("DownloadSuccess", "url", url);
					Sys.callLua("NativeEvent." + "DownloadSuccess");
				}

				@Override
				public void onDownloadStart(String url, long fileSize,
						boolean canResume) {
					Dict.setString("DownloadStart", "url", url);
					Dict.setInt("DownloadStart", "fileSize", (int)fileSize);
					Dict.setInt("DownloadStart", "canResume", canResume?1:0);
					Sys.callLua("NativeEvent." + "DownloadStart");
				}

				@Override
				public void onDownloadTaskNotExist(String url) {
					Dict.setString("DownloadTaskNotExist", "url", url);
					Sys.callLua("NativeEvent." + "DownloadTaskNotExist");
				}

				@Override
				public void onDownloadProccess(String url, long downloadedSize,
						long totalSize) {
					Dict.setString("DownloadProccess", "url", url);
					Dict.setInt("DownloadProccess", "downloadedSize",
							(int) downloadedSize);
					Dict.setInt("DownloadProccess", "totalSize", (int) totalSize);
					Sys.callLua("NativeEvent." + "DownloadProccess");
				}

				@Override
				public void onDownloadException(String url, DownloadException de) {
					Dict.setString("DownloadException", "url", url);
					Dict.setString("DownloadException", "Error", de.getMessage());
					Sys.callLua("NativeEvent." + "DownloadException");
				}
			};
		}
		ResumableDownloadManager.getInstance().resumeDownloadTask(url, listener);
	}

	public static void queryDownloadStatus() {
		final String url = Dict.getString("queryDownloadStatus", "url");
		// The status code is stored exactly as the manager returns it.
		int ret = ResumableDownloadManager.getInstance().queryDownloadStatus(url);
		Dict.setInt("queryDownloadStatus", "status", ret);
	}

	public static void queryDownloadProgress() {
		final String url = Dict.getString("queryDownloadProgress", "url");
		int ret = ResumableDownloadManager.getInstance().queryDownloadProgress(url);
		Dict.setInt("queryDownloadProgress", "progress", ret);
	}

	public static void deleteDownloadTask() {
		final String url = Dict.getString("deleteDownloadTask", "url");
		// Writes 1 when the manager reports the task deleted, otherwise 0.
		Dict.setInt("deleteDownloadTask", "ret", ResumableDownloadManager.getInstance().deleteDownloadTask(url)?1:0);
	}

	public static void getEngineStorageRoot() {
		// Appends "/../" to the image path without resolving it, so the result names the parent
		// folder of the image path.
		Dict.setString("getEngineStorageRoot", "ret", AppGameBase.mActivity.mImagePath + "/../");
	}

	public static void getEngineImagePath() {
		Dict.setString("getEngineImagePath", "ret", AppGameBase.mActivity.mImagePath);
	}

	public static void getInterExpResDir() {
		Dict.setString("getInterExpResDir", "ret", AppGameBase.mActivity.mImagePath + "/emotion/");
	}

	public static void isFileOrDirectoryExist() {
		// Writes 1 when the path exists as either a file or a directory.
		File file = new File(  Dict.getString("isFileOrDirectoryExist", "path"));
		Dict.setInt("isFileOrDirectoryExist", "ret", file.exists()?1:0);
	}

	public static void getDownloadedInterExpList() {
		// Joins the names of the download folder's subdirectories, each followed by one space:
		// folders a and b give "a b " with a trailing space. Plain files are skipped, and an empty
		// folder gives "".
		File fileDir = new File(ResumableDownloadManager.getInstance().getDownloadDir());
		File[] list = fileDir.listFiles();
		String dirNames = "";
		for (File file : list) {
			if (file.isDirectory()) {
				dirNames += file.getName() + " ";
			}
		}
		Dict.setString("getDownloadedInterExpList", "ret", dirNames);
	}

	public static void choosePicture() {
		// Only starts picture selection on the UI thread; no result is written here.
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.choosePicture();
			}
		});
	}
	
	public static void sendFeedbackPicture() {
		// The method, path and data strings go unchanged to Utility, with data placed before
		// filePath in the argument list.
		final String url = Dict.getString("sendFeedbackPicture", "url");
		final String method = Dict.getString("sendFeedbackPicture", "method");
		final String filePath = Dict.getString("sendFeedbackPicture", "path");
		final String data = Dict.getString("sendFeedbackPicture", "data");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.sendFeedbackPicture(url, method, data, filePath);
			}
		});
	}
	
	public static void onChoosePictureComplete(final int result, final String path) {
		// From here on, most methods are called from Java with results. Each copies its arguments
		// into a Dict section and then raises a NativeEvent on the Lua thread, so Lua reads the
		// Dict only after the values are in place.
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setInt("onChoosePictureComplete", "result", result);
				Dict.setString("onChoosePictureComplete", "path", path);
				Sys.callLua("NativeEvent." + "onChoosePictureComplete");
			}
		});
	}
	
	public static void onSendFeedbackPicComplete(final int result, final String desc) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setInt("onSendFeedbackPicComplete", "result", result);
				Dict.setString("onSendFeedbackPicComplete", "desc", desc);
				Sys.callLua("NativeEvent." + "onSendFeedbackPicComplete");
			}
		});		
	}
	
	public static void onSaveInstanceState() {
		// Carries no data; it only raises the Lua event on the Lua thread.
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Sys.callLua("NativeEvent." + "onSaveInstanceState");
			}
		});
	}
	public static void inviteCallBack(final int result) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setInt("inviteCallBack", "result", result);
				Sys.callLua("NativeEvent." + "inviteCallBack");
			}
		});
	}	
	
	public static void onSuccessPay(final String data, final String pmode) {
		// Raises onPaySuccess, not onSuccessPay, with data and pmode stored in the onPaySuccess
		// section.
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				System.out.println("devtrace java NativeEvent.onSuccessPay");
				Dict.setString("onPaySuccess", "result", data);
				Dict.setString("onPaySuccess", "pmode", pmode);
				Sys.callLua("NativeEvent." + "onPaySuccess");
			}
		});
	}

	public static void googlePayCallBack(final String purchaseData, final String dataSignature) {
		// Logs purchaseData, then stores both strings in the googlePayCallBack section before
		// calling Lua.
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Log.i("devcheck googlePayCallBack", purchaseData);
				Dict.setString("googlePayCallBack", "purchaseData", purchaseData);
				Dict.setString("googlePayCallBack", "dataSignature", dataSignature);
				Sys.callLua("NativeEvent." + "googlePayCallBack");
			}
		});
	}
	
	public static void composeSharePic() {
		// Type 0 sends coins and multiplier, type 1 sends rank (default 1), and any other type
		// sends an empty bundle. The head picture path is the image path joined to Lua's relative
		// path with no separator added.
		int type = Dict.getInt("composeSharePic", "type", 0);
		String headPicPath = AppGameBase.mActivity.mImagePath + Dict.getString("composeSharePic", "headPicPath");		
		final Bundle params = new Bundle();
		switch(type){
		case 0: {			
			String coins = Dict.getString("composeSharePic", "coins");
			int multiplier = Dict.getInt("composeSharePic", "multiplier", 0);
			params.putString("coins", coins);
			params.putInt("multiplier", multiplier);
			break;
		}
		case 1:{
			int rank = Dict.getInt("composeSharePic", "rank", 1);
			params.putInt("rank", rank);
			break;
		}
		}		
        runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.composeSharePic(type, headPicPath, params);
			}
		});
	}
	public static void onComposeSharePicComplete(final String filePath) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setString("onComposeSharePicComplete", "filePath", filePath);
				Sys.callLua("NativeEvent." + "onComposeSharePicComplete");
			}
		});
	}
	public static void shareCallBack(final int result) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Log.d("LuaCallManager_shareCallBack_js_result:",result+"");
				Dict.setInt("shareCallBack", "result", result);
				Sys.callLua("NativeEvent." + "shareCallBack");
			}
		});
	}	
	
	public static void onShareResult(final String whichShare,final int result) {
		// Stores which share produced the result under whichshare, beside the numeric result.
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				
				Log.d("LuaCallManager_onShareResult_js_temp:",whichShare + "--result: "+ result);
				Dict.setString("onShareResult", "whichshare", whichShare);
				Dict.setInt("onShareResult", "result", result);
				Sys.callLua("NativeEvent." + "onShareResult");
			}
		});
	}	

	public static void onSendFeed(final int result) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setInt("SendFeed", "result", result);
				Sys.callLua("NativeEvent." + "onSendFeed");
			}
		});
	}

	public static void onAlertButtonClick(final int butIndex) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setInt("AlertButtonClick", "butIndex", butIndex);
				Sys.callLua("NativeEvent." + "onAlertButtonClick");
			}
		});
	}

	public static void onDumpFileUpload(final int result) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setInt("onDumpFileUpload", "result", result);
				Sys.callLua("NativeEvent." + "onDumpFileUpload");
			}
		});
	}

	public static void onImageDownloadComplete(final String imgUrl, final String imgPath) {
		// A null image path is stored as "", so Lua always receives a string.
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setString("ImageDownloadComplete", "imgUrl", imgUrl);
				Dict.setString("ImageDownloadComplete", "imgPath", imgPath == null ? "" : imgPath);
				Sys.callLua("NativeEvent." + "onImageDownloadComplete");
			}
		});
	}

	public static void onImageUploadComplete(final int result, final String path, final String resultData) {
		// result, path and the returned JSON text are stored together before onImageUploadComplete
		// is raised.
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setInt("ImageUploadComplete", "result", result);
				Dict.setString("ImageUploadComplete", "path", path);
				Dict.setString("ImageUploadComplete", "jsonData", resultData);
				Sys.callLua("NativeEvent." + "onImageUploadComplete");
			}
		});
	}

	public static void onIsPackageInstalled(final boolean installed) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setInt("onIsPackageInstalled", "installed", installed ? 1 : 0);
				Sys.callLua("NativeEvent." + "onIsPackageInstalled");
			}
		});
	}

	public static void onKeyDown(String key, String result) {
		// Unlike the other callbacks, this writes Dict and calls Lua on the current thread without
		// switching threads; a null result becomes "".
		Dict.setString("KeyDown", "key", key);
		Dict.setString("KeyDown", "result", result == null ? "" : result);
		Sys.callLua("NativeEvent." + "onKeyDown");
	}

	public static void onLoginSuccess() {
		// mid 0, or no mid, posts nothing; otherwise mid travels in the bundle.
		int mid = Dict.getInt("onLoginSuccess", "mid", 0);
		if (mid != 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("mid", mid);
			sendMessage(HandMachine.HANDLER_ONLOGINSUCCESS, bundle);
		}
	}

	public static void onParseQRCodePicComplete(final int success, final String result) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setInt("onParseQRCodePicComplete", "success", success);
				Dict.setString("onParseQRCodePicComplete", "result", result);
				Sys.callLua("NativeEvent." + "onParseQRCodePicComplete");
			}
		});
	}

	public static void onUnzipFileComplete(final String srcPath, final int result) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setString("onUnzipFileComplete", "srcPath", srcPath);
				Dict.setInt("onUnzipFileComplete", "result", result);
				Sys.callLua("NativeEvent." + "onUnzipFileComplete");
			}
		});
	}

	public static void onZxingDecodeSuccess(final String result) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setString("onZxingDecodeSuccess", "result", result);
				Sys.callLua("NativeEvent." + "onZxingDecodeSuccess");
			}
		});
	}

	public static void showMsg(final int msgNum) {
		// Prints the number, then stores it under webJSShowMsgDialog/num before raising the event
		// of the same name.
		System.out.println("devtrace num=" + msgNum);
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setInt("webJSShowMsgDialog", "num", msgNum);
				Sys.callLua("NativeEvent." + "webJSShowMsgDialog");
			}
		});
	}

	public static void isPackageInstalled() {
		// Writes no Dict result itself; the check with packageName and startVersion runs later on
		// the UI thread.
		final String packageName = Dict.getString("isPackageInstalled", "packageName");
		final String startVersion = Dict.getString("isPackageInstalled", "startVersion");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.isPackageInstalled(packageName, startVersion);
			}
		});
	}

	public static void onSendDensity(final String density) {
		System.out.println("onSendDensity density=" + density);
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				System.out.println("onSendDensity 111");
				Dict.setString("onSendDensity", "density", density);
				Sys.callLua("NativeEvent." + "onSendDensity");
			}
		});
	}
	public static void GetIPAddress() {
		String data = Utility.GetIPAddress();
		Dict.setString("GetIPAddress", "ipaddress", data == null ? "0.0.0.0" : data);
	}
	/**
	 * AndroidMainfest.xml配置android:value
	 */
	public static void GetBGDPChannel() {
		// Reads the BGDP_CHANNEL meta-data entry. If the app has no meta-data or the lookup fails,
		// the exception is printed and "" is stored.
		String data = "";
		try {
			ApplicationInfo appInfo = AppGameBase.mActivity.getPackageManager()
					.getApplicationInfo(AppGameBase.mActivity.getPackageName(),
							PackageManager.GET_META_DATA);
			data = appInfo.metaData.getString("BGDP_CHANNEL");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Dict.setString("GetBGDPChannel", "channelid", data);

	}

	@SuppressLint("NewApi")
	public static void copyTextToClipBoard() {
		// The clipboard service is fetched and written on the UI thread; failures are printed and
		// otherwise ignored.
		final String clipText = Dict.getString("copyTextToClipBoard", "clipText");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("devnote", "clipText is:"+clipText);
					ClipboardManager clip = (ClipboardManager) AppGameBase.mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setPrimaryClip(ClipData.newPlainText("Label", clipText));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	public static void GetClientId() {
		// Reads and clears: the stored client id is returned once and then replaced by "", so a
		// second call reports "" until a new id is stored. commit writes the change synchronously.
		SharedPreferences prefs = AppGameBase.mActivity
				.getSharedPreferences("GetuiPush",
						Context.MODE_PRIVATE);
		String clientId = prefs.getString("clientid", "");
		SharedPreferences.Editor edt = prefs.edit();
		edt.putString("clientid", "");
		edt.commit();
		Dict.setString("GetuiPush", "clientid", clientId);

	}

	public static void GetRuleId() {
		// Same read-once pattern for ruleid, which is reset to 0.
		SharedPreferences prefs = AppGameBase.mActivity
				.getSharedPreferences("GetuiPush",
						Context.MODE_PRIVATE);
		int ruleid = prefs.getInt("ruleid", 0);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt("ruleid", 0);
		edt.commit();
		Dict.setInt("GetuiPush", "ruleid", ruleid);
	}
	
	public static void getAppId(){
	    // getAppId and getAppKey read without clearing; a value that is not stored gives "".
	    SharedPreferences prefs = AppGameBase.mActivity.getSharedPreferences("parsechannel", Context.MODE_PRIVATE);
		final String appId = prefs.getString("appid", "");
		Dict.setString("parsechannel", "appid", appId);
	}
	
	public static void getAppKey(){
	    SharedPreferences prefs = AppGameBase.mActivity.getSharedPreferences("parsechannel", Context.MODE_PRIVATE);
		final String appkey = prefs.getString("appkey", "");
		Dict.setString("parsechannel", "appkey", appkey);
	}
	public static void getInternalUpdatePathForLua() {
		// Passes the activity to SystemInfo; this method writes nothing to Dict itself.
		SystemInfo.getInternalUpdatePathForLua(AppGameBase.mActivity);
	}

	public static void setFrameRate() {
	}

	public static void unzipFile(){
		// Both paths are captured before the unzip is posted to the UI thread.
		final String srcPath = Dict.getString("unzipFile", "srcPath");
		final String destPath = Dict.getString("unzipFile", "destPath");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.unzipFile(srcPath, destPath);
			}
		});
	}

	public static void updateReplaceVersion(){
		// Reads its argument from the replaceVersion section, not from one named after this
		// method.
		String replaceUri = Dict.getString("replaceVersion", "replaceUri");
		Log.d("devnote", "updateReplaceVersion uri is:" + replaceUri);
		Utility.updateReplaceVersion(AppGameBase.mActivity, replaceUri);
	}
	
	public static void isSdcardCanWrite(){
		// noSdcard is 1 unless the external storage state is exactly MEDIA_MOUNTED, so a read-only
		// mount also counts as no card.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Dict.setInt("sdcard", "noSdcard", 1);
		} else{
			Dict.setInt("sdcard", "noSdcard", 0);
		}
	}
	
	static public void PatchUpdateDir()
	{
		// This and the next three methods hand off to the patch-update classes; only
		// PatchApkInstall reads an argument, patchUpdate/newApkPath.
		PatchUpdateDir.createDir();
	}
	
    static public void MergeNewApk(){
		ApkMerge apkMerge = new ApkMerge();
		apkMerge.Execute();
	}

    static public void PatchApkInstall(){
		String newApkPath = Dict.getString("patchUpdate", "newApkPath");
		ApkInstall apkInstall= new ApkInstall();
		apkInstall.startInstall(newApkPath);
	}

	static public void VerifyMD5(){
		MD5Util.startVerify();
	}
		
	/**
	 * Type 1 copies images/name out of the assets into the image path's sns_share location and
	 * uses the copy, falling back to image path plus name when the copy returns "". Type 2 keeps
	 * the name unchanged. Any other type, including -1, returns image path plus name.
	 */
	public static String getPathByType(int imgPathType, String imgPath) {
		
		switch(imgPathType) {
		case 1:
			String sharePath = "images/" + imgPath;
			sharePath = Utility.instance.copyAssetsFile(sharePath, AppGame.getInstance().mImagePath + "sns_share");
			if(sharePath.length() == 0) {
				Log.d(TAG_LOG, "LuaCallManager  shareToQQ sharepath is empty");
				imgPath = AppGame.getInstance().mImagePath + imgPath;
			}else {
				imgPath = sharePath;
			}
			break;
		case 2:
			break;
		default:
			imgPath = AppGame.getInstance().mImagePath + imgPath;
		}
		return  imgPath;
	}
	
	public static  boolean shouldOverrideUrlLoading(final int handle, final String url) {
		// Returns false at once; Lua learns of the request only afterwards, on its own thread, so
		// its answer cannot change this return value.
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setInt("shouldOverrideUrlLoading", "handle", handle);		
				Dict.setString("shouldOverrideUrlLoading", "request", url);
				Sys.callLua("NativeEvent." + "shouldOverrideUrlLoading");
			}
		});
		return false;
	}

	public static void onWebViewShouldStartLoad(final int handle, final String url) {
		// onWebViewShouldStartLoad and onWebViewDidFinishLoad report the handle together with the
		// request or result, so Lua can tell which view an event belongs to.
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setInt("WebViewShouldStartLoad", "handle", handle);		
				Dict.setString("WebViewShouldStartLoad", "request", url);
				Sys.callLua("NativeEvent." + "onWebViewShouldStartLoad");
			}
		});
	}

	public static  void onWebViewDidFinishLoad(final int   handle, final int  result) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setInt("WebViewDidFinishLoad", "handle", handle);		
				Dict.setInt("WebViewDidFinishLoad", "result", result);
				Sys.callLua("NativeEvent." + "onWebViewDidFinishLoad");
			}
		});
	}

	public static void onWebViewGoBack(final int handle) {
		AppGameBase.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Dict.setInt("onWebViewGoBack", "handle", handle);		
				Sys.callLua("NativeEvent." + "onWebViewGoBack");
			}
		});
	}
	
	
	public static void showToast() {
		// Reads the ShowToast section, capitalised, and posts through the activity's runOnUiThread
		// instead of runOnUIThread.
		final String text = Dict.getString("ShowToast", "text");
		AppGameBase.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UtilTool.showToast(text);
			}
		});
	}
	
	public static void webviewPayResponseCallback() {
		// handle defaults to 0; the four values are captured and passed to the web view on the UI
		// thread.
		final int handle = Dict.getInt("webviewPayResponseCallback", "handle", 0);
		final String result = Dict.getString("webviewPayResponseCallback", "result");
		final String orderid = Dict.getString("webviewPayResponseCallback", "orderid");
		final String msg = Dict.getString("webviewPayResponseCallback", "msg");
		runOnUIThread(false, new Runnable() {
			
			@Override
			public void run() {
				Utility.instance.webviewPayResponseCallback(handle,result,orderid,msg);
				
			}
		});	
	}
	
	public static void createCrossImage(){
		// createCrossImage and createVerticalImage call the same Utility method and differ only in
		// the order of the -1 and 1 arguments.
		final String loadPath = Dict.getString("CrossImage", "loadPath");
		final String dstPath = Dict.getString("CrossImage", "dstPath");
		Utility.instance.createMirrorImage(loadPath,dstPath,-1,1);
	}
	
	public static void createVerticalImage(){
		final String loadPath = Dict.getString("VerticalImage", "loadPath");
		final String dstPath = Dict.getString("VerticalImage", "dstPath");
		Utility.instance.createMirrorImage(loadPath,dstPath,1,-1);
	}
	
	public static void createMirrorImage(){
		// Uses its own MirrorImage section and the three-string Utility overload, and runs on the
		// calling thread.
		final String loadPath = Dict.getString("MirrorImage", "loadPath");
		final String storePath = Dict.getString("MirrorImage", "storePath");
		final String filePath = Dict.getString("MirrorImage", "filePath");
		Utility.instance.createMirrorImage(loadPath,storePath,filePath);
	}
	
	public static void initAdSdk(){
		// Only reads and prints the user id.
		final String userid = Dict.getString("initAdSdk", "userid");
		System.out.println("AdDataManagement.getInstance()  showLanveriaAD" + " userid= " + userid);
	}
	
	public static void showLanveriaAD(){
		
	}	
	
	public static void initNewFeedBack() {
		
		// The station id comes from StartNewFeedBack, then from NewFeedBackStationId, and if both
		// are empty the text of a random number such as "0.4821..." is used. The unread count is
		// requested even when setting the environment fails.
		String stationId = Dict.getString("StartNewFeedBack", "stationId");
		if ("".equals(stationId)) {
			stationId = Dict.getString("NewFeedBackStationId", "stationId");
			if ("".equals(stationId)) {
				stationId = Math.random()+"";
			}
				
		}
			
		Log.d("initNewFeedBack__js__stationId:",stationId);
		JSONObject jsObject = new JSONObject();
		try {
			
			jsObject.put("stationId", stationId);
			GodSDKCService.getInstance().setEnvParams(AppActivity.getInstance(), jsObject.toString(), "byCService");
			Log.d("initNewFeedBackTip__js__","客服设置环境已过--"+jsObject);
		} catch (Exception e) {
			Log.d("initNewFeedBackTip__js__","客服设置环境异常");
		}
		
		GodSDKCService.getInstance().getOfflineMsgNum(AppActivity.getInstance(), null, "byCService");
		Log.d("LuaCallManager_js_initNewFeedBack_","初始化接入客服系统");
	}
	
	public static void initNewFeedBackTip() {
		Log.d("initNewFeedBackTip__js__start","000000000");
		GodSDKCService.getInstance().getOfflineMsgNum(AppActivity.getInstance(), null, "byCService");
		Log.d("initNewFeedBackTip__js__end","999999999");
	}
	
	
	
	/**
	 * An instance method, unlike the handlers: it hands the count to Lua on the Lua thread as
	 * NewFeedBackMessage/messageNum.
	 */
	public void getUnreadMsg(final int num){
		
		AppActivity.getInstance().runOnLuaThread(new Runnable() {
			public void run() {
				Log.d("initNewFeedBack__js__onGetUnreadMsgNum_ num:", num + " ");
				Dict.setInt("NewFeedBackMessage", "messageNum", num);
				Sys.callLua("NativeEvent.getNewFeedBackTip");
			}
		});
		
	}
	
	public  static void StartNewFeedBack(){
		
		// Before entering chat, the unread count is set to -1 and NativeEvent.deleteNewFeedBackTip
		// runs on the current thread. Chat opens only when the default channel is exactly
		// "byCService"; otherwise the attempt is only logged.
		final String stationId = Dict.getString("StartNewFeedBack", "stationId");
		final String nickName = Dict.getString("StartNewFeedBack", "nickName");
		final String accountType = Dict.getString("StartNewFeedBack", "accountType");
		final String client = Dict.getString("StartNewFeedBack", "client");
		final String role = Dict.getString("StartNewFeedBack", "role");
		final String vipLevel = Dict.getString("StartNewFeedBack", "vipLevel");
		final String avatarUri = Dict.getString("StartNewFeedBack", "avatarUri");
		
		try {
			JSONObject jsObject = new JSONObject();
			jsObject.put("stationId", stationId);
			jsObject.put("nickname", nickName);
			jsObject.put("accountType", accountType);
			jsObject.put("client", client);
			jsObject.put("role", role);
			jsObject.put("vipLevel", vipLevel);
			jsObject.put("avatarUri", avatarUri);
			Log.d("LuaCallManager__StartNewFeedBack__js_json:", jsObject.toString());
			
			Dict.setInt("NewFeedBackMessage", "messageNum", -1);
			Sys.callLua("NativeEvent.deleteNewFeedBackTip");
			
			
			String defaultChatChannel = GodSDKCService.getInstance().getDefaultChatChannel();
			Log.d("initNewFeedBack__js__defaultChatChannel:", defaultChatChannel);
			if ("byCService".equals(defaultChatChannel)) {
			GodSDKCService.getInstance().enterChat(AppActivity.getInstance(),jsObject.toString(),"byCService");
			} else {
				Log.d("StartNewFeedBack————————js--", "后台配置错误，在线客服不是Acme客服！！");
			}
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
