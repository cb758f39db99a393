/*
 * Checks local notifications end to end. Messages sent through LuaCallManager schedule alarms, the
 * shadow AlarmManager fires them, and notification id 10 appears only while AppGameBase.mActivity
 * is null. An alarm carries either fixed content or a url plus data; for the latter, a LocalServer
 * answers the fetch with the text to show. The same flow then covers setting an alarm again under
 * the same name, cancelling by name, the exit-on-background alarm and the daily remind alarm, each
 * driven through Dict values and lua calls. alarms must be assigned before alarm() is used.
 */
package com.lanveria.lordland.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanveria.engine.made.Dict;
import com.lanveria.entity.airpush.RemindTomorrowBroadcast;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.php.LocalServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class AppNotificationTest extends GameTestBase {
	private ShadowAlarmManager alarms;

	/** The alarm whose intent has this action, or goes to this receiver class. */
	private ScheduledAlarm alarm(String actionOrClass) {
		// Named alarms are matched by their action, and the remind alarm by its receiver class;
		// the first match wins, and null means none is scheduled.
		for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(a.operation).getSavedIntent();
			if (actionOrClass.equals(intent.getAction()) || actionOrClass.equals(intent.getComponent().getClassName())) {
				return a;
			}
		}
		return null;
	}

	/**
	 * name keys the alarm and key is content or url; repeat is in seconds, since 86400 becomes an
	 * interval of 86400000 ms.
	 */
	private static Bundle bundle(String name, String key, String value, long time, long repeat) {
		Bundle b = new Bundle();
		b.putString("name", name);
		b.putString(key, value);
		b.putLong("time", time);
		b.putLong("repeat", repeat);
		return b;
	}

	private String shownText() {
		Notification n = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
		// Null when nothing has been posted under id 10.
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void alarmsAreSetAndCancelledAndShowWhenTheGameIsGone() throws Exception {
		LocalServer server = new LocalServer().on("/push", 200, "{\"success\":{\"msg\":\"Come back!\"}}".getBytes());
		alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		LuaCallManager.sendMessage(HandMachine.HANDLER_START_NOTIFICATION, bundle("daily", "content", "Chips are ready", 60, 86400));
		Bundle byUrl = bundle("news", "url", server.url("/push"), 30, 0);
		byUrl.putString("data", "uid=7");
		LuaCallManager.sendMessage(HandMachine.HANDLER_START_NOTIFICATION, byUrl);
		idle();
		ScheduledAlarm daily = alarm("daily");
		// daily repeats and uses elapsed-realtime; news, with repeat 0, uses wall-clock time.
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, daily.getType());
		assertEquals(86400 * 1000L, daily.getIntervalMs());
		assertEquals(AlarmManager.RTC_WAKEUP, alarm("news").getType());

		// while the game runs a notification is dropped; once it is gone, it shows
		alarms.fireAlarm(daily);
		idle();
		assertNull(shownText());
		// With mActivity set, the firing above posted nothing; null here counts as the game being
		// gone.
		AppGameBase.mActivity = null;
		alarms.fireAlarm(alarm("daily"));
		idle();
		assertEquals("Chips are ready", shownText());
		alarms.fireAlarm(alarm("news"));
		// The text from the url arrives later, so this polls up to 250 times at 20 ms, about five
		// seconds, idling the looper each time.
		for (int i = 0; i < 250 && !"Come back!".equals(shownText()); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals("Come back!", shownText());
		// The server logs each request as its path, a space and the data.
		assertEquals("/push uid=7", server.requests.get(0));

		// set again under the same name, an alarm carries its new text or data
		AppGameBase.mActivity = game;
		// Sent again under the same names, the alarms must carry the new content and data when
		// they fire.
		LuaCallManager.sendMessage(HandMachine.HANDLER_START_NOTIFICATION, bundle("daily", "content", "Free spins", 60, 86400));
		byUrl.putString("data", "uid=8");
		LuaCallManager.sendMessage(HandMachine.HANDLER_START_NOTIFICATION, byUrl);
		idle();
		AppGameBase.mActivity = null;
		alarms.fireAlarm(alarm("daily"));
		idle();
		assertEquals("Free spins", shownText());
		alarms.fireAlarm(alarm("news"));
		// This waits for a second request rather than for new text, since the server answers with
		// the same message.
		for (int i = 0; i < 250 && server.requests.size() < 2; i++) {
			Thread.sleep(20);
			idle();
		}
		AppGameBase.mActivity = game;
		server.stop();
		assertEquals("/push uid=8", server.requests.get(1));

		// Cancel goes by the name; the other fields only fill the bundle.
		LuaCallManager.sendMessage(HandMachine.HANDLER_CANCEL_NOTIFICATION, bundle("daily", "x", null, 0, 0));
		idle();
		assertNull(alarm("daily"));

		// A positive time schedules the _exit_app alarm on wall-clock time, and zero removes it.
		Dict.setInt("ExitAppOnBackground", "time", 300);
		lua("ExitAppOnBackground");
		assertEquals(AlarmManager.RTC_WAKEUP, alarm("_exit_app").getType());
		Dict.setInt("ExitAppOnBackground", "time", 0);
		lua("ExitAppOnBackground");
		assertNull(alarm("_exit_app"));

		String remind = RemindTomorrowBroadcast.class.getName();
		// isOpenRemind 1 sets a remind alarm that repeats each day, and 0 cancels it.
		Dict.setInt("RemindTomorrow", "isOpenRemind", 1);
		lua("RemindTomorrowBroadcast");
		assertEquals(AlarmManager.INTERVAL_DAY, alarm(remind).getIntervalMs());
		Dict.setInt("RemindTomorrow", "isOpenRemind", 0);
		lua("RemindTomorrowBroadcast");
		assertNull(alarm(remind));
	}
}
