package com.lanveria.util;

import android.app.AlertDialog;

import com.lanveria.lordland.fb.AppGame;
import com.lanveria.lordland.fb.AppGameBase;

/**
 * Alerts over the game activity. Both may be called from any thread; the dialog is built on the UI
 * thread.
 */
public class BaseDialog {

	/** A message the player may dismiss with OK or back. */
	public static void showMessage(String msg) {
		show(msg, true);
	}

	/** A report the player must acknowledge with OK. */
	public static void showReportMessage(String msg) {
		show(msg, false);
	}

	private static void show(final String msg, final boolean cancelable) {
		final AppGameBase activity = AppGameBase.mActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setMessage(msg)
						.setCancelable(cancelable)
						.setPositiveButton(AppGame.GetString("okBut"), null)
						.show();
			}
		});
	}
}
