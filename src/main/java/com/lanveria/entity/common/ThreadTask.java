package com.lanveria.entity.common;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class ThreadTask {

	/**
	 * Runs task.onThreadRun on a new thread, then task.onAfterUIRun on the main thread. A non-null
	 * msg shows a progress dialog meanwhile; cancelable lets back close it (onUIBackPressed).
	 */
	public static void start(Context ctx, String msg, boolean cancelable, final OnThreadTask task) {
		if (msg != null) {
			LanveriaProgressDialog.show(ctx, msg, cancelable, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					task.onUIBackPressed();
				}
			});
		}
		final Handler ui = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				task.onThreadRun();
				ui.post(new Runnable() {
					@Override
					public void run() {
						LanveriaProgressDialog.dismissDlg();
						task.onAfterUIRun();
					}
				});
			}
		}).start();
	}
}
