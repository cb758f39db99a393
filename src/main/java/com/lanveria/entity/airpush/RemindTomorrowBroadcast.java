/*
 * Schedules a repeating alarm that first fires one day after initRemindTomorrowBroadcast and then
 * every day, and shows a notification each time it fires. The notification's title is the app
 * label and its text is the string resource remind_tomorrow; tapping it opens the app's launch
 * activity and dismisses it.
 */
package com.lanveria.entity.airpush;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * The daily "come back tomorrow" reminder: an alarm that fires this receiver once a day from
 * this time tomorrow; each firing shows the reminder notification (string remind_tomorrow).
 */
public class RemindTomorrowBroadcast extends BroadcastReceiver {
	/**
	 * A fixed id, so each day's notification replaces the previous one instead of stacking.
	 */
	private static final int NOTIFICATION_ID = 11;

	private static PendingIntent getAlarmIntent(Context context) {
		Intent intent = new Intent(context, RemindTomorrowBroadcast.class);
		// The same component and request code 0 give an equal PendingIntent each call, which lets
		// cancel find the alarm that init set.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static void initRemindTomorrowBroadcast(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// An alarm already set with an equal PendingIntent is replaced, so calling init again
		// restarts the day count from now.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, getAlarmIntent(context));
	}

	public static void cancelRemindTomorrowBroadcast(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getAlarmIntent(context));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String pkg = context.getPackageName();
		// Resources are looked up by name at run time through the package name.
		String text = context.getString(context.getResources().getIdentifier("remind_tomorrow", "string", pkg));
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(context.getResources().getIdentifier("icon_bc", "drawable", pkg))
				.setAutoCancel(true)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(text)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(contentIntent);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
