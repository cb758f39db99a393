/*
 * Schedules local notifications and an exit alarm through AlarmManager, driven by the HandMachine
 * listeners that init registers, and shows them when the alarms fire. When an alarm arrives and
 * the game activity is gone, onReceive either shows the stored content straight away or posts the
 * stored url and data via PHPPost on a background thread and shows the "msg" from the reply.
 * Alarms are keyed by action name with request code 0, so start and cancel calls with the same
 * name address the same PendingIntent. Scheduling reads AppGame.mActivity, so these calls need the
 * activity to be set.
 */
package com.lanveria.lordland.fb;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.php.PHPPost;
import com.lanveria.entity.php.PHPResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AppNotification extends BroadcastReceiver
{
	/**
	 * Created lazily by instance(); init is called on this object to register the event listeners.
	 */
	private static AppNotification mInstance = null;

	/**
	 * The presence of a "url" extra picks the branch. The content-only start never sets it, and a
	 * url start with a null url also lands here, where missing content makes processReceive return
	 * without notifying.
	 */
	private void activeAction(final Context context, final Intent intent)
	{
		if (intent.getExtras().getString("url") == null)
		{
			String content = intent.getExtras().getString("content");
			// The same text serves as both title and body.
			processReceive(context, content, content);
		}
		else
		{
			// The network post runs in doInBackground, and the result is read in onPostExecute on
			// the main thread, where the notification is built.
			new AsyncTask<Void, Void, Void>()
			{
				PHPResult phpresult = null;
				protected Void doInBackground(Void... params) 
				{	
					String url = intent.getExtras().getString("url");
					String data = intent.getExtras().getString("data");
					Log.i("notification", "url: " + url);
					Log.i("notification", "data: " + data);
					// The result is kept in the field so onPostExecute can read it; code 0 counts
					// as success there.
					phpresult = PHPPost.post(context, url, data, PHPPost.TIMEOUT);
					if (phpresult.code != 0) {}
					
					return null;
				}
				
				protected void onPostExecute(Void result) 
				{
					if (phpresult == null || phpresult.code != 0) return;
	
					Log.i("notification", "php response: " + phpresult.retStr);
	
					// Expects a reply shaped like {"success":{"msg":"..."}}. Any parse failure, a
					// missing object or an empty msg leaves msg empty, and no notification is
					// shown.
					JSONObject json = null;
					try {
						json = new JSONObject(phpresult.retStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	
					JSONObject success = null;
					if (json != null)
						success = json.optJSONObject("success");
					String msg = "";
					if (success != null)
						try {
							msg = success.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					if (msg == null || msg.equals("")) return; 
					Log.i("notification", "msg: " + msg);
	
					processReceive(context, msg, msg);
				}
			}.execute();
		}
	}
	
	/**
	 * Rebuilds the intent startExitApp uses, with the same action, request code and flags, so the
	 * lookup matches the scheduled alarm.
	 */
	private static void cancelExitApp()
	{
		Intent intent = new Intent(AppGame.mActivity, AppNotification.class);
		intent.setAction("_exit_app");
		PendingIntent sender = PendingIntent.getBroadcast(AppGame.mActivity, 0, intent, 0);
		AlarmManager am = (AlarmManager)AppGame.mActivity.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);		
	}
	
	/**
	 * Extras do not take part in PendingIntent matching, so this cancels the alarm for the name
	 * whether it was scheduled with content or with url/data.
	 */
	private static void cancel(String name)
	{
		Intent intent = new Intent(AppGame.mActivity, AppNotification.class);
		intent.setAction(name);
		PendingIntent sender = PendingIntent.getBroadcast(AppGame.mActivity, 0, intent, 0);
		if (sender != null)
		{
			AlarmManager am = (AlarmManager)AppGame.mActivity.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
		}
	}
	
	public static AppNotification instance() 
	{
		if (mInstance == null) 
		{
			mInstance = new AppNotification();
		}
		
		return mInstance;
	}
	
	/**
	 * The icon is found at runtime by resource name. The launch intent reopens the app. Because
	 * the id is fixed at 10, each new notification replaces the one already shown.
	 */
	private void processReceive(Context context, String title, String content)
	{
		if (content == null || content.equals("")) return;

		int icon = context.getResources().getIdentifier("icon_bc", "drawable", context.getPackageName());

		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder notify = new NotificationCompat.Builder(context)
		.setSmallIcon(icon)
		.setAutoCancel(true)
		.setContentTitle(title)
		.setContentText(content)
		.setDefaults(Notification.DEFAULT_SOUND)
		.setWhen(System.currentTimeMillis())
		.setContentIntent(contentIntent);

		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(10, notify.build());
	}

	/**
	 * Uses the wall clock with RTC_WAKEUP, and time and repeat are in seconds. For example, time
	 * 3600 and repeat 86400 fire first an hour from now and then daily. The alarm is cancelled
	 * first so rescheduling replaces it, and time 0 only cancels. FLAG_UPDATE_CURRENT swaps in the
	 * new extras.
	 */
	private static void start(String name, String url, String data, long time, long repeat)
	{
		Intent intent = new Intent(AppGame.mActivity, AppNotification.class);
		intent.setAction(name);
		intent.putExtra("url", url);
		intent.putExtra("data", data);
		PendingIntent sender = PendingIntent.getBroadcast(AppGame.mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)AppGame.mActivity.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		if (time != 0)
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000, repeat * 1000, sender);
	}
	
	/**
	 * Same as the url variant, but it uses the elapsed-realtime clock, so wall-clock changes do
	 * not shift the alarm.
	 */
	private static void start(String name, String content, long time, long repeat)
	{
		Intent intent = new Intent(AppGame.mActivity, AppNotification.class);
		intent.setAction(name);
		intent.putExtra("content", content);
		PendingIntent sender = PendingIntent.getBroadcast(AppGame.mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)AppGame.mActivity.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		if (time != 0)
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + time * 1000, repeat * 1000, sender);
	}
	
	/**
	 * A one-shot alarm; time 0 only clears any earlier one.
	 */
	private static void startExitApp(long time)
	{
		Intent intent = new Intent(AppGame.mActivity, AppNotification.class);
		intent.setAction("_exit_app");
		PendingIntent sender = PendingIntent.getBroadcast(AppGame.mActivity, 0, intent, 0);
		AlarmManager am = (AlarmManager) AppGame.mActivity.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		if (time != 0)
		    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000, sender);
	}
		
	/**
	 * The exit alarm ends the process only while the activity exists. Other alarms produce
	 * notifications only when no activity is present.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) 
	{
		if ("_exit_app".equals(intent.getAction()))
		{
			if (AppGame.mActivity == null)
			{
				Log.i(this, "Notification: 游戏已经退出");
				return;
			}

			Log.i(this, "Notification: 后台运行时间过长，退出游戏");
			AppGame.terminateProcess();
		}

		if (AppGame.mActivity != null)
		{
			Log.i(this, "Notification: 游戏运行中，不请求推送");
			return;
		}
		
		// Logging is initialised with the receiver's context before activeAction writes its log
		// lines.
		Log.init(context, 1);
		Log.i("notification", "start recevie");
		activeAction(context, intent);
	}
	
	/**
	 * Clears any exit alarm left from an earlier run before registering the four listeners.
	 */
	public void init()
	{
		cancelExitApp();
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_START_NOTIFICATION, new HandMachine.EventFunc()
		{
			public void run(Object obj)
			{
				Bundle data = (Bundle)obj;
				String name = data.getString("name");
				long time = data.getLong("time");
				long repeat = data.getLong("repeat");
				String content = data.getString("content");
				// A non-null "content" picks the local-text variant; otherwise "url" and "data"
				// are scheduled under the same name.
				if (content != null) {
		    		AppNotification.start(name, content, time, repeat);
					return;
				}
				AppNotification.start(name, data.getString("url"), data.getString("data"), time, repeat);
			}
		});

		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_START_NOTIFICATION_EXITAPP, new HandMachine.EventFunc()
		{
			public void run(Object obj)
			{
				Bundle data = (Bundle)obj;
				startExitApp(data.getLong("time"));
			}
		});
		
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_CANCEL_NOTIFICATION, new HandMachine.EventFunc()
		{
			public void run(Object obj)
			{
				Bundle data = (Bundle)obj;
				cancel(data.getString("name"));
			}
		});

		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_CANCEL_NOTIFICATION_EXITAPP, new HandMachine.EventFunc()
		{
			public void run(Object obj)
			{
				cancelExitApp();
			}
		});

	}
}
