/*
 * Stand-in for the native Lua engine's activity. The engine is not part of this project; this
 * class does only the host's part that the app's code relies on: it creates the GL view, sets
 * the storage paths, calls the app's hooks in the engine's order and runs "Lua thread" work on
 * the main looper.
 */
package com.lanveria.engine.made;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;

public class AppActivity extends Activity {
	private static AppActivity sInstance;
	private final Handler mLuaHandler = new Handler(Looper.getMainLooper());
	private AppGLSurfaceView mGLSurfaceView;
	public String mImagePath;

	public static AppActivity getInstance() {
		return sInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sInstance = this;
		super.onCreate(savedInstanceState);
		mGLSurfaceView = new AppGLSurfaceView(this);
		setContentView(mGLSurfaceView);
	}

	public AppGLSurfaceView getGLView() {
		return mGLSurfaceView;
	}

	public void runOnLuaThread(Runnable r) {
		mLuaHandler.post(r);
	}

	/**
	 * The engine starts here once the permissions are granted; like a real engine, it loads the
	 * environment, then the scripts, later on its own thread.
	 */
	protected void afterRequestPermission() {
		Sys.setString("storage_user_images", storage("images"));
		Sys.setString("storage_user_audio", storage("audio"));
		runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				OnSetEnv();
				OnBeforeLuaLoad();
			}
		});
	}

	private String storage(String name) {
		File dir = new File(getFilesDir(), name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public void OnSetEnv() {
	}

	protected void onBeforeInitGL() {
	}

	public void OnBeforeLuaLoad() {
	}

	public void onBeforeKillProcess() {
	}

	public void clearAllExternalStorageWhenInstall() {
	}

	protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (onHandleKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
