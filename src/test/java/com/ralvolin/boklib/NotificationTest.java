/*
 * Checks the local-notification helpers under Robolectric: channel creation, scheduling through
 * AlarmManager, posting when an alarm fires, and cancelling. Scheduling stores the notification's
 * id and texts as extras on the alarm's PendingIntent. The tests read those extras back through
 * the shadowed alarm manager, and the helper scheduled finds an alarm's intent by its id. Posting
 * is checked in two ways: by sending the alarm's PendingIntent and draining the main looper, or by
 * calling LocalNotificationReceiver.onReceive directly.
 */
package com.ralvolin.boklib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
	private MainActivity activity;
	private ShadowAlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		alarms = shadowOf((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE));
		notifications = activity.getSystemService(NotificationManager.class);
	}

	@Test
	public void createChannelMakesChannel()
	{
		MainActivity.CreateChannel("news", "News", "Daily news");
		NotificationChannel channel = notifications.getNotificationChannel("news");
		assertEquals("News", channel.getName());
		assertEquals("Daily news", channel.getDescription());
	}

	@Test
	public void sendNotificationSchedulesExactAlarmWithExtras()
	{
		// The arguments are year, month counted from 1 (12 is December), day, hour, minute,
		// second, id, ticker, title, message, sound and channel.
		MainActivity.SendNotification(2099, 12, 24, 18, 30, 5, 7, "Tick7", "Title7", "Body7", "bell.ogg", "news");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(alarm.isAllowWhileIdle());
		Calendar expected = Calendar.getInstance();
		expected.set(2099, Calendar.DECEMBER, 24, 18, 30, 5);
		// Calendar.getInstance keeps the current milliseconds after set, so only whole seconds are
		// compared.
		assertEquals(expected.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(7, intent.getIntExtra("NOTIFICATION_ID", 0));
		assertEquals("Tick7", intent.getStringExtra("TICKER"));
		assertEquals("Title7", intent.getStringExtra("TITLE"));
		assertEquals("Body7", intent.getStringExtra("MESSAGE"));
		assertEquals("bell.ogg", intent.getStringExtra("SOUND_PATH"));
		assertEquals("news", intent.getStringExtra("CHANNEL_ID"));
	}

	@Test
	public void shorterOverloadsMapTheirArguments()
	{
		MainActivity.SendNotification(2099, 1, 1, 0, 0, 0, 1, "Tick", "Title", "Body", "news");
		// Every shorter overload uses the sound Default. The ten-argument form uses the title as
		// ticker. The nine-argument form uses its one text as both ticker and title, with an empty
		// message.
		MainActivity.SendNotification(2099, 1, 1, 0, 0, 0, 2, "Title", "Body", "news");
		MainActivity.SendNotification(2099, 1, 1, 0, 0, 0, 3, "Msg", "news");
		assertExtras(scheduled(1), "Tick", "Title", "Body");
		assertExtras(scheduled(2), "Title", "Title", "Body");
		assertExtras(scheduled(3), "Msg", "Msg", "");
	}

	@Test
	public void pastTimeSchedulesNothing()
	{
		// A trigger time in the past, here the year 2000, schedules no alarm.
		MainActivity.SendNotification(2000, 1, 1, 0, 0, 0, 1, "Msg", "news");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void firedAlarmPostsNotification() throws Exception
	{
		MainActivity.SendNotification(2099, 12, 24, 18, 30, 5, 7, "Tick7", "Title7", "Body7", "bell.ogg", "news");
		alarms.getNextScheduledAlarm().operation.send();
		// Sending the PendingIntent only queues the broadcast; idling the main looper delivers it,
		// and notification 7 is then posted.
		shadowOf(Looper.getMainLooper()).idle();
		Notification posted = shadowOf(notifications).getNotification(7);
		assertEquals("Title7", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Body7", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Tick7", posted.tickerText);
		assertEquals("news", posted.getChannelId());
		// The small icon must be the app's drawable s_icon, looked up by name.
		int sIcon = activity.getResources().getIdentifier("s_icon", "drawable", activity.getPackageName());
		assertNotEquals(0, sIcon);
		assertEquals(sIcon, posted.getSmallIcon().getResId());
		assertNotNull(posted.getLargeIcon());
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		// Tapping the posted notification opens MainActivity.
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void reschedulingAnIdCarriesTheNewText()
	{
		MainActivity.SendNotification(2099, 1, 1, 0, 0, 0, 1, "Old", "news");
		MainActivity.SendNotification(2099, 1, 2, 0, 0, 0, 1, "New", "news");
		// Both calls use id 1, so the intent found for id 1 must carry the second title.
		assertEquals("New", scheduled(1).getStringExtra("TITLE"));
	}

	@Test
	public void removeCancelsOnlyThatId()
	{
		MainActivity.SendNotification(2099, 1, 1, 0, 0, 0, 1, "One", "news");
		MainActivity.SendNotification(2099, 1, 1, 0, 0, 0, 2, "Two", "news");
		MainActivity.RemoveRegistNotification(1);
		// Cancelling id 1 leaves only the alarm for id 2.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertNotNull(scheduled(2));
	}

	@Test
	public void clearRemovesShownButKeepsAlarms()
	{
		MainActivity.SendNotification(2099, 1, 1, 0, 0, 0, 1, "One", "news");
		// Calling the receiver directly posts the notification without waiting for the alarm to
		// fire.
		new LocalNotificationReceiver().onReceive(activity, scheduled(1));
		MainActivity.ClearAllNotification();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		// Clearing removes the shown notifications but leaves scheduled alarms in place.
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	private Intent scheduled(int id)
	{
		// Returns the saved intent of the first alarm whose NOTIFICATION_ID extra equals id, or
		// null if there is none. An intent without that extra counts as id 0.
		List<ShadowAlarmManager.ScheduledAlarm> list = alarms.getScheduledAlarms();
		for (ShadowAlarmManager.ScheduledAlarm alarm : list) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getIntExtra("NOTIFICATION_ID", 0) == id) return intent;
		}
		return null;
	}

	private static void assertExtras(Intent intent, String ticker, String title, String message)
	{
		assertEquals(ticker, intent.getStringExtra("TICKER"));
		assertEquals(title, intent.getStringExtra("TITLE"));
		assertEquals(message, intent.getStringExtra("MESSAGE"));
		assertEquals("Default", intent.getStringExtra("SOUND_PATH"));
	}
}
