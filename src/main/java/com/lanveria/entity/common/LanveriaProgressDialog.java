package com.lanveria.entity.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The one loading dialog over the game (ThreadTask's wait); dismissDlg closes it.
 */
public class LanveriaProgressDialog {
	private static ProgressDialog sDialog = null;

	static void show(Context ctx, String msg, boolean cancelable, DialogInterface.OnCancelListener onCancel) {
		dismissDlg();
		sDialog = ProgressDialog.show(ctx, null, msg, true, cancelable, onCancel);
	}

	public static void dismissDlg() {
		if (sDialog != null && sDialog.isShowing()) {
			sDialog.dismiss();
		}
		sDialog = null;
	}
}
