/*
 * Base game activity that sets up the engine environment, owns the UI-thread message handler and
 * passes lifecycle events to the GL view, the Lua bridge and the login helper. onCreate stores the
 * instance in the static mActivity and reads the channel ids before the superclass runs.
 * afterRequestPermission then shows the start dialog, builds mHandler and posts HANDLER_INIT, so
 * onInit measures the screen and marks the activity inited. Static helpers such as showMessageBox
 * and sendMessage route work to mHandler, so afterRequestPermission must have run first. OnSetEnv
 * and OnBeforeLuaLoad publish app info into Sys and Dict and clear update files when the installed
 * version changes.
 */
package com.lanveria.lordland.fb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.lanveria.engine.common.ExternalStorage;
import com.lanveria.engine.common.UploadDumpFile;
import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.AppGLSurfaceView;
import com.lanveria.engine.made.AppSound;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.GhostLib;
import com.lanveria.engine.made.Sys;
import com.lanveria.entity.common.LanveriaProgressDialog;
import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entry.fb.LoginFB;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Timer;
import java.util.UUID;

public class AppGameBase extends AppActivity {
    /**
     * Message codes for mHandler's switch; there is no code 5, and any other code falls through to
     * onHandleMessage.
     */
    private static final int HANDLER_SHOW_DIALOG = 1;
    private static final int HANDLER_SHOW_EDIT = 2;
    public static final int HANDLER_CLOSE_START_DIALOG = 3;
    public static final int HANDLER_OPENGL_NOT_SUPPORT = 4;
    public static final int HANDLER_ONRESUME = 6;
    public static final int HANDLER_CLOSE_LOADING_DIALOG = 7;
    public static final int HANDLER_INIT = 8;
    
    public static final int kNone = -1;
    public static final int kFalse = 0;
    public static final int kTrue = 1;
    /**
     * Cached debug state used by isDebug: 0 means not probed yet, 1 means probed without the debug
     * script, 2 means the script asset exists.
     */
    public static int mIsDebug = 0;
    
    /**
     * mActivityInited turns true only at the end of onInit, and onResume and onPause skip the
     * engine calls until then; mIsActivityCreate is set in onStart.
     */
    public static boolean mActivityCreated = false;
    public static boolean mActivityInited = false;
    public static boolean mIsActivityCreate = false;
    
    /**
     * A fresh random value is made for each activity instance, so the uuid and device_id that
     * OnSetEnv publishes change every time the activity is created.
     */
    String mUUID = UUID.randomUUID().toString();
    
	/**
	 * Set in onCreate before anything else runs, and read by every static helper in this class.
	 */
	public static AppGameBase mActivity;
	public static float density;
	
	public AppGLSurfaceView mGLView;
	public int mWidth;
	public int mHeight;
	/**
	 * Created in afterRequestPermission and null before that, so static senders must not run
	 * earlier.
	 */
	private static Handler mHandler;       
	
	public String mAudioPath = null;
	
	public Dialog mDialog;
	private AppStartDialog mStartDialog;
	
	protected static Context context;
    protected Timer mTimer;
    
    private Bundle mSavedInstanceState;
    
    private final String DEFAULTAPPID = "YOUR_APP_ID";
    private final String DEFAULTAPPKEY = "YOUR_APP_KEY";
    
    /**
     * The first call needs mActivity to be set, because it probes the assets; later calls answer
     * from mIsDebug without touching the assets again.
     */
    public static boolean isDebug()
	{
    	if(mIsDebug != 0)
    	{
    		if(mIsDebug == 2)
        	{
        		return true;
        	}
        	else
        	{
        		return false;
        	}
    	}
    	
    	AssetManager am = mActivity.getAssets();
    	// Set to 1 before the probe, so a failed open is cached as non-debug and is not retried.
    	mIsDebug = 1;
    	try {
            InputStream stream = am.open("scripts/debug.lua");
            if(stream != null)
            {
            	mIsDebug = 2;
            	stream.close();
            }
        } catch (IOException e) {
        	
        }
    	
    	if(mIsDebug == 2)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
	}

    public void OnSetEnv()
    {
    	super.OnSetEnv();

    	//log是lua创建luaState时设置的log打印模式
    	//android_log是java打印log的时候控制是否打印
    	if(isDebug())
    	{
    		Sys.setInt("log", 1);
    		Sys.setInt("android_log", 1);
    	}
    	else
    	{
    		Sys.setInt("log", 0);
    		Sys.setInt("android_log", 0);
    	}
    	// Socket logging is turned off in both debug and release.
    	Dict.setInt("log", "socket", 0);
    	
    	// The log flags are written before onBeforeInitGL runs, and the app info below is written
    	// after it.
    	onBeforeInitGL();
    	
		String packageName = getPackageName();
        ApplicationInfo info =  null;
        PackageInfo packageInfo = null;
        PackageManager pm = getApplication().getPackageManager();
        try {
            info = pm.getApplicationInfo(packageName, 0);
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
        }
        int version = packageInfo.versionCode;
        String version_name = packageInfo.versionName;
        String apkPath = info.sourceDir;
        // The native library path is derived from dataDir plus "/lib" rather than taken from
        // ApplicationInfo.
        String libPath = getApplicationInfo().dataDir + "/lib";
        String filesPath = getApplication().getFilesDir().toString();
        String sdPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        
        TelephonyManager telephonyMgr = (TelephonyManager) mActivity.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		
        Dict.setInt("android_app_info", "version_code", version);
        Dict.setString("android_app_info", "version_name", version_name);
        Dict.setString("android_app_info", "packages", packageName);
        Dict.setString("android_app_info", "apk_path", apkPath);
        Dict.setString("android_app_info", "lib_path", libPath);
        Dict.setString("android_app_info", "files_path", filesPath);
        Dict.setString("android_app_info", "sd_path", sdPath);
        Dict.setString("android_app_info", "lang", lang);
        Dict.setString("android_app_info", "country", country);
        Dict.setString("android_app_info", "uuid", mUUID);

        // device_id reuses the random per-instance mUUID, so it matches uuid and is not a hardware
        // id.
        Dict.setString("android_app_info", "device_id",mUUID);
        
        // For example, a stored last_version_code of 5 and an installed versionCode of 6 records 6
        // and wipes files/update/; the next launch at 6 skips this. A missing key reads as 0, so
        // the first run always wipes.
        int oldVersion = Dict.getInt("android_app_info","last_version_code",0);

        if (oldVersion < version) {
        	Dict.setInt("android_app_info","last_version_code", version);
        	String updatePath = mActivity.getFilesDir().toString() + "/update/";
        	
        	File file = new File(updatePath);
        	deleteFile(file);
        }
    }
    
	public static void showMessageBox(
			String title,
			String content)
	{
		// Posted through mHandler so it can be called from any thread; the DialogMessage travels
		// in msg.obj.
		Message msg = new Message();
		msg.what = AppGameBase.HANDLER_SHOW_DIALOG;
		msg.obj = new DialogMessage(title, content);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Runs on the handler's thread through HANDLER_INIT. Volume keys are bound to the music stream
	 * first.
	 */
	protected void onInit()
    {
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(
                KEYGUARD_SERVICE);

        // If the lock screen restricts input, the activity finishes without initialising, so
        // mActivityInited stays false and the lifecycle methods skip the engine calls.
        if(keyguardManager.inKeyguardRestrictedInputMode())
        {
            finish();
        }
        else
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mWidth = dm.widthPixels;
            mHeight = dm.heightPixels;
            density = dm.density;

            // The screen size and density are stored before the GL view is fetched, so code that
            // runs after init can read them.
            mGLView = getGLView();
            Utility.instance.init(this);
            mActivityInited = true;
            mGLView.onResume();
        }
    }
	
	/**
	 * Finishes the activity if there is one and stops sound, then kills this process; nothing
	 * after killProcess runs.
	 */
	public static void terminateProcess()
    {
    	if(mActivity != null){
    		mActivity.finish();
    	}
    	
    	AppSound.end();

    	clearPushRuleid();
    	
    	android.os.Process.killProcess(android.os.Process.myPid());
    }  
	
	private static void clearPushRuleid() {
	}
	
	@Override
    public void onBeforeKillProcess()
    {
    	super.onBeforeKillProcess();
    }
	
	/**
	 * Returns true only when the GL view exists and the caller is on its GL thread. Any exception,
	 * including a null mActivity, is printed and gives false.
	 */
	public static boolean checkThread()
	{
		boolean ret = false;
		
		try {
			if (mActivity.mGLView != null)
			if (mActivity.mGLView.isGLThread())
			{
				ret = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * The string travels in the Bundle under the key "data". The what value shares the handler's
	 * switch, so values 1 to 8 that match a case run that case instead of reaching
	 * onHandleMessage.
	 */
	public static void sendMessage(int what, String strMessage)
	{
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("data", strMessage);
		msg.what = what;
		msg.setData(b);
		getHandler().sendMessage(msg);
	}
	
	public static Handler getHandler()
    {
        return mHandler;
    }
	
	/**
	 * Without writable external storage, pressing the button requests the permission; the process
	 * is killed once the user has answered (Game.onRequestPermissionsResult).
	 */
	protected void onResume() 
	{
		// The permission dialog does not block the rest of this method; the resume still goes on
		// below.
		if (!SDTools.isExternalStorageWriteable()) {
			Log.v("AppGameBase", "no sd !");
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("博雅鬥地主需開啟儲存權限才可正常使用")
					.setPositiveButton("前往設置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
		                        ActivityCompat.requestPermissions(AppGameBase.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x01);
						}
					}
					).show();
		}
		super.onResume();
		// Before onInit has run, only the framework resume happens; after it, the Utility, the Lua
		// side, the GL view and the login helper are resumed in that order.
		if (mActivityInited) {
			Utility.instance.onResume();
			LuaCallManager.becomeActive();
			if (mGLView != null) {
				mGLView.onResume();
			}
			LoginFB.instance().onResumeUihelper();
		}
	}
	
	protected void onPause()
	{
		if (!mActivityInited)
        {
            super.onPause();
        }
        else
        {
        	// Lua and Utility are paused before super.onPause, and the GL view after it.
        	LuaCallManager.resignActive();
        	Utility.instance.onPause();
        	super.onPause();
        	if (mGLView != null)
            {
                mGLView.onPause();
            }
        	LoginFB.instance().onPauseUihelper();
        }	
	}
	
	protected boolean onHandleKeyDown(int keyCode, KeyEvent event)
    {    	
    	// Returns false, so no key is consumed at this level.
    	return false;
    }
    
    @Override  
    protected Dialog onCreateDialog(int id) {
		return null;
    } 
    
    protected void onPrepareDialog(int id, Dialog dialog) {  
        super.onPrepareDialog(id, dialog);
    }

	@Override
	public void OnBeforeLuaLoad() {
		// Stale update files are cleared before the superclass hook and before any storage paths
		// are read.
		deleteUpdateFiles();
		
		super.OnBeforeLuaLoad();
		// The image path gets a trailing slash and the audio path does not, so callers join them
		// differently.
		mImagePath = Sys.getString("storage_user_images") + "/";
		mAudioPath = Sys.getString("storage_user_audio");
		
		LuaCallManager.InitAppInfo();
		
		UploadDumpFile.getInstance().execute(this, "" + 29);
	}
	
	/**
	 * When immediate is false, the dialog is hidden before it is dismissed. The field is cleared
	 * in every case, so the next showStartDialog builds a new dialog.
	 */
	public void dismissStartDialog(boolean immediate)
	{
		if (mStartDialog != null)
		{
			if (mStartDialog.isShowing())
			{
				if (immediate)
				{
					mStartDialog.dismiss();
				}
				else
				{	
					mStartDialog.hide();
					mStartDialog.dismiss();
				}
			}
			
			mStartDialog = null;
		}
	}


	public void showStartDialog()
	{
		// An existing dialog is reused, and the early return stops a dialog that is already
		// showing from being shown again.
		if (mStartDialog == null)
		{
			mStartDialog = new AppStartDialog(this);
		}
		else
		{
			if (mStartDialog.isShowing())
			{
				return;
			}
		}
		mStartDialog.show();
	}
	
	protected void onDestroy()
	{
		// Dialogs are closed before super.onDestroy, and the login helper is told after it.
		dismissStartDialog(true);
		LanveriaProgressDialog.dismissDlg();
		super.onDestroy();
		LoginFB.instance().onDestroyUihelper();
	}
	
	protected void onHandleMessage(Message msg)
	{
		
	}
	
	/**
	 * Holds the parameters of an edit box request; all the fields are public and set once in the
	 * constructor.
	 */
	public static class EditBoxMessage
	{
		public EditBoxMessage(String title,
				String content, 
				int inputMode, 
				int inputFlag,
				int returnType,
				int maxLength)
		{
			this.content = content;
			this.title = title;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
		
		public String content;
		public String title;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;
	}
	
	public void runOnLuaThread(Runnable r)
	{
		super.runOnLuaThread(r);
	}
	/**
	 * Hops to the GL thread's queue first and posts r to mHandler from there, so r runs on the
	 * handler thread after the GL events queued before it. With no GL view, r is dropped.
	 */
	public void runOnLuaThreadPost(final Runnable r)
	{
		if(mGLView != null)
		{
			mGLView.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					mHandler.post(r);
				}
			});
		}
	}
	
	protected void onStart() {
		// Marks that the activity has reached onStart.
		mIsActivityCreate = true;
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onRestart() {
		super.onRestart();
	}
	
	public String getImagePath() {
		return mImagePath;
	}
	
	/**
	 * Deletes files and directories recursively. The result is true except for an empty directory,
	 * which is deleted but gives false, or an exception, which also gives false. Failures of the
	 * delete calls themselves do not change the result.
	 */
	private boolean deleteFile(File file) {
		try {
			boolean result = true;
			if (file.isFile()) {
				file.delete();
			}
			if (file.isDirectory()) {
				File[] files = file.listFiles();

				if (files == null || 0 == files.length) {
					file.delete();
					result = false;
				}

				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
				file.delete();
			}
			return result;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Compares the installed versionName with the one stored in the "updateFilesVersion"
	 * preferences. On a mismatch it records the new name and clears both the external update
	 * folder and the internal files directory.
	 */
	private void deleteUpdateFiles(){
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
	    SharedPreferences sharedPref = getSharedPreferences("updateFilesVersion", Context.MODE_PRIVATE);
	    String lastVersion = sharedPref.getString("version", "");
	    boolean isRemoveFile = true;
	    // The comparison ignores case, and the empty default never equals a real versionName, so
	    // the first run always clears. For example, a stored "1.2.0" and an installed "1.3.0"
	    // triggers the clear.
	    if(lastVersion != null && lastVersion.equalsIgnoreCase(packInfo.versionName)){
	    	isRemoveFile = false;
	    	Log.i("updater","equal version:"+lastVersion);
	    }else{
		    SharedPreferences.Editor edit = sharedPref.edit();
		    Log.i("updater","add new version:"+packInfo.versionName);
		    edit.putString("version", packInfo.versionName);
		    edit.commit();
	    }
	    if(isRemoveFile){
			String storagePath = Environment.getExternalStorageDirectory().getPath();
		    // The external update folder is a hidden ".<package>" directory under the external
		    // storage root; it is cleared only if it exists as a directory.
		    final String updatePath = storagePath+File.separator+"."+getPackageName()+File.separator+"update";
		    File directory = new File(updatePath);
		    if (directory != null && directory.exists() && directory.isDirectory()) {
				Log.i("updater","删除的文件夹目录："+updatePath + 
						", realVersion:"+packInfo.versionName +", isDir:"+directory.isDirectory());
				ExternalStorage.clearStorageUpdateWhenAppInstall(true);
			}
			String path = "data/data/" + packInfo.packageName + "/files";
			Log.i("updater","文件:"+path);
			File fulDir = new File(path);
		    if (fulDir.exists()) {
		        if(!deleteFile(fulDir)){
			        Log.i("updater","删除"+path+"失败");
		        }else{
			        Log.i("updater","删除"+path+"成功");
		        }
		    }
	    }
	}
	
	@Override
	public void clearAllExternalStorageWhenInstall() {
	}
	
	protected static String SENDER_ID = "YOUR_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	protected static final String TAG = "lanveria GCM";

	protected static final String PROPERTY_REG_ID = "registration_id";
	protected static final String PROPERTY_APP_VERSION = "appVersion";
	protected static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	protected static String regid = "";
	/**
	 * Returns the stored id only if it was saved under the current versionCode; otherwise it
	 * returns "". For example, an id saved at version 12 reads as "" once the app is at 13. A
	 * missing version defaults to Integer.MIN_VALUE, so it never matches.
	 */
	protected String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.equals("")) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}
	
	/**
	 * The preference file is named after Game's simple class name and is shared by
	 * getRegistrationId and storeRegistrationId.
	 */
	private SharedPreferences getGcmPreferences(Context context) {
		return getSharedPreferences(Game.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}
	
	/**
	 * A missing package is turned into an unchecked RuntimeException instead of a return value.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in afterRequestPermission, but only while mImagePath is still null.
		outState.putString("mImagePath", mImagePath);
		LoginFB.instance().onSaveInstanceStatetUihelper(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mSavedInstanceState = savedInstanceState;
		// mActivity must be set before parseChannel and isDebug, since both read it.
		mActivity = this;
		parseChannel();
		Log.init(this, isDebug() ? 1 : 0);
		Log.i("Time", "onCreate");
		// The window features are requested before super.onCreate, because the no-title feature
		// must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
	}
	
	/**
	 * mHandler comes into being here. HANDLER_INIT is posted rather than called, so onInit runs on
	 * a later turn of the message loop, after this method returns.
	 */
	protected void afterRequestPermission(){
		super.afterRequestPermission();
		
				
		// The orientation call is queued to run on the GL thread.
		getGLView().queueEvent(new Runnable(){
			public void run(){
				GhostLib.setOrientation(2);
		}
		});

		mStartDialog = new AppStartDialog(this);
        mStartDialog.show();

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_SHOW_DIALOG:
					break;

				case HANDLER_SHOW_EDIT:
				{
					
				}
				break;
				case HANDLER_CLOSE_START_DIALOG:
					Log.i("Time", "close start_dialog");
					// Closes both the start dialog and the progress dialog at once.
					dismissStartDialog(true);
					LanveriaProgressDialog.dismissDlg();
					break;
				case HANDLER_OPENGL_NOT_SUPPORT: {
					AlertDialog alertDialog;
					alertDialog = new AlertDialog.Builder(AppGameBase.this)
							.setTitle("message")
							.setMessage("device not support!")
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton("ok",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											// Tapping OK on the "not supported" alert ends the
											// whole process.
											terminateProcess();
										}
									}).create();
					alertDialog.show();
				}
					break;
				case HANDLER_ONRESUME:
				{
					if (mGLView != null)
					{
						// Resumes the GL view and queues an empty event on its thread.
						mGLView.onResume();
						mGLView.queueEvent(new Runnable(){
							public void run() {
								
				            }});
					}
				}
					break;
				case HANDLER_CLOSE_LOADING_DIALOG:
					if (mGLView != null)
					{
						// The progress dialog is dismissed from the GL thread's queue, after any
						// GL events queued before it.
						mGLView.queueEvent(new Runnable(){
							public void run() {
								LanveriaProgressDialog.dismissDlg();
				            }});
					}
					break;
				case HANDLER_INIT:
					onInit();
					break;
				default:
					AppGameBase.this.onHandleMessage(msg);

					break;
				}
			}
		};
		
        mHandler.sendEmptyMessage(HANDLER_INIT);
    
		if (mSavedInstanceState != null) {
			String imagepath = mSavedInstanceState.getString("mImagePath");
			if (mImagePath == null && imagepath != null) {
				mImagePath = imagepath;
			}
		}
		LoginFB.instance().onCreateUihelper(mSavedInstanceState);
		// Logs the key hash of the signing certificate for this fixed package name.
		this.calculateHashKey("com.lanveria.lordland.fb");
		
		Log.i("Time", "onCreate end");
		
		// Runs an empty AsyncTask; a NoClassDefFoundError from it is only printed.
		try{
			new AsyncTask<Void, Void, Void>(){
					
				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}
				
			}.execute();
		}catch(NoClassDefFoundError e){
			
			e.printStackTrace();
			
		}
		
	}

    /**
     * Saves the id together with the current versionCode, which is the pair getRegistrationId
     * checks.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        Log.i("LANVERIA", "LANVERIA regID saved");
        editor.putString(AppGameBase.PROPERTY_REG_ID, regId);
        editor.putInt(AppGameBase.PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	System.out.println("AppGameBase resultCode = "+resultCode);
    	System.out.println("AppGameBase requestCode = "+requestCode);
    	// The request code becomes the handler's what, and the result code is sent as the string
    	// under "data".
    	sendMessage(requestCode, String.valueOf(resultCode));
    	
    };  
	
	public static void showDialog(String info, String message, int icon){
		
		// Built on the shared mActivity, so mActivity must be set and this must run on the UI
		// thread.
		AlertDialog.Builder builder = new AlertDialog.Builder(AppGameBase.mActivity);
		builder.setIcon(icon);
		builder.setTitle(info);
		builder.setMessage(message);
		builder.setPositiveButton(AppGame.GetString("okBut"), null);
		builder.show();
		
	}
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
        return super.onKeyDown(keyCode, event);
    }
	
	public void showDialog(String title, String message, String okTxt,
            final Runnable onOKRun, final Utility.IOkOnUIDo onOKuiDoNext, 
            String cancelTxt, final Runnable onCancelRun){
		
		// Closes any earlier tracked dialog, so mDialog only ever refers to the newest one.
		dismissDialog();
		mDialog = new AlertDialog.Builder(AppGameBase.mActivity).setTitle(title)
		.setMessage(message).setCancelable(false)
		.setPositiveButton(okTxt, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed first; then the UI callback runs, and after it the
				// Runnable.
				dialog.dismiss();
				if (onOKuiDoNext != null) {
					onOKuiDoNext.okOnUIDo();
				}
				if (onOKRun != null) {
					onOKRun.run();
				}

			}
		})
		.setNegativeButton(cancelTxt, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (onCancelRun != null) {
					onCancelRun.run();
				}
			}
		})
		.create();
		mDialog.show();
	}
	public void dismissDialog() {
		// Clears mDialog even when it is not showing, so a stale reference is never kept.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
	
	protected void showDialog(String title, String message){
		
		// A plain notice whose OK button only closes the dialog.
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                   
            }
            
		}).create().show();
		
	}
	
	/**
	 * Reads the cached appid and appkey; if either is empty, it reads the CHANNEL meta-data
	 * instead. If the meta-data is missing, nothing is stored and the next launch tries again.
	 */
	private void parseChannel(){
		try {
			SharedPreferences sharedPref = mActivity.getSharedPreferences(
					"parsechannel", Context.MODE_PRIVATE);
			String appid = sharedPref.getString("appid", "");
			String appkey = sharedPref.getString("appkey", "");
			if(appid == null || appid.equals("") || appkey == null || appkey.equals("")) {
				Object channel = mActivity.getPackageManager().getApplicationInfo(
						mActivity.getPackageName(),
						PackageManager.GET_META_DATA).metaData.get("CHANNEL");
				if(channel != null) {
					String ch = channel.toString();
					// For example, a CHANNEL of "abc-xyz" stores appid "abc" and appkey "xyz".
					// With more dashes, only the first two parts are used, and a value without a
					// dash stores the default pair.
					if(ch != null && ch.contains("-")) {
						appid = ch.split("-")[0];
						appkey = ch.split("-")[1];
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putString("appid", appid);
						editor.putString("appkey", appkey);
						editor.commit();
					} else {
						appid = "YOUR_APP_ID";
						appkey = "YOUR_APP_KEY";
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putString("appid", appid);
						editor.putString("appkey", appkey);
						editor.commit();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes a SHA-1 digest of each signing certificate and logs it in Base64 under "KeyHash:".
	 * Lookup and digest errors are printed, not thrown.
	 */
	private void calculateHashKey(String packageName) {

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			for (Signature signature : signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

	}
}
