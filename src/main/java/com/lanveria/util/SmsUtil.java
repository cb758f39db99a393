package com.lanveria.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

/**
 * Sends one SMS and turns the result code of its "sent" PendingIntent into a callback: OK is
 * success, CANCELED is cancel, any other code (the SmsManager errors) is failure.
 */
public class SmsUtil {
	private static final String SENT_ACTION = "com.lanveria.util.SmsUtil.SENT";
	private static int sRequestCode = 0;

	public interface SendSmsCallBack {
		void sendSuccesfully();

		void sendFailed();

		void sendCancel();
	}

	public static void sendSms(final Context ctx, String address, String body, final SendSmsCallBack cb) {
		// One action per message, so each receiver hears only its own result.
		int requestCode = ++sRequestCode;
		String action = SENT_ACTION + "." + requestCode;
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ctx.unregisterReceiver(this);
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					cb.sendSuccesfully();
					break;
				case Activity.RESULT_CANCELED:
					cb.sendCancel();
					break;
				default:
					cb.sendFailed();
					break;
				}
			}
		};
		if (Build.VERSION.SDK_INT >= 33) {
			ctx.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		} else {
			ctx.registerReceiver(receiver, new IntentFilter(action));
		}
		Intent sent = new Intent(action).setPackage(ctx.getPackageName());
		int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
		PendingIntent sentIntent = PendingIntent.getBroadcast(ctx, requestCode, sent, flags);
		try {
			SmsManager.getDefault().sendTextMessage(address, null, body, sentIntent, null);
		} catch (Exception e) {
			// e.g. SecurityException when SEND_SMS is not granted: the message was not sent.
			e.printStackTrace();
			ctx.unregisterReceiver(receiver);
			cb.sendFailed();
		}
	}
}
