/*
 * Stand-in for the native Lua engine's GL view. No renderer runs here: the "GL thread" is the
 * main looper, so queued events are posted to it.
 */
package com.lanveria.engine.made;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class AppGLSurfaceView extends GLSurfaceView {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	public boolean resumed;

	public AppGLSurfaceView(Context context) {
		super(context);
	}

	public boolean isGLThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	@Override
	public void onResume() {
		resumed = true;
	}

	@Override
	public void onPause() {
		resumed = false;
	}

	@Override
	public void queueEvent(Runnable r) {
		mHandler.post(r);
	}
}
