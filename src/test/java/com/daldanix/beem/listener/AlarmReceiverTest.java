/*
 * Drives a SplashActivity through its lifecycle while watching the shadow AlarmManager and
 * NotificationManager. The static session depth is reset first, so the stop below counts as the
 * last screen leaving. That stop must schedule a daily RTC_WAKEUP alarm for 8:00, eight days on.
 * Firing the alarm's PendingIntent posts notification 1, with the missing-you title, one of five
 * messages and an intent back to SplashActivity. Starting the screen again removes the alarm.
 */
package com.daldanix.beem.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.daldanix.StubServerRule;
import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.core.SplashActivity;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/** The "missing you" reminder: set when the app leaves the screen, cancelled when it comes back. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	@Test
	public void theLastStopSetsTheReminderWhichOpensTheLaunchScreenAndAResumeCancelsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// screens other tests left started count in the app's static depth
		ReflectionHelpers.setStaticField(AbstractActivity.class, "sessionDepth", 0);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ActivityController<SplashActivity> screen = Robolectric.buildActivity(SplashActivity.class).setup();
		// While the screen is in front nothing is scheduled, so the alarm read after the stop can
		// only come from that stop.
		assertNull(alarms.getNextScheduledAlarm());

		screen.pause().stop();

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Calendar expected = Calendar.getInstance();
		// Only the day of year, hour and minute are compared, so the seconds of the trigger time
		// don't matter. For example, a stop at 14:30 on day 100 expects day 108 at 8:00.
		expected.add(Calendar.DATE, 8);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(expected.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));

		// Sending the captured PendingIntent stands in for the alarm going off. The wait that
		// follows polls until notification 1 exists, rather than reading it at once.
		alarm.operation.send();
		StubServerRule.await(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1) != null);
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(app.getString(R.string.title_missing_you), shadowOf(notification).getContentTitle());
		// The text is one of five messages, so the check only requires it to be among them.
		assertTrue(Arrays.asList(app.getString(R.string.unused_message_1), app.getString(R.string.unused_message_2),
				app.getString(R.string.unused_message_3), app.getString(R.string.unused_message_4),
				app.getString(R.string.unused_message_5)).contains(shadowOf(notification).getContentText().toString()));
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());

		// Bringing the screen back to the front cancels the reminder, leaving nothing scheduled.
		screen.start().resume();
		assertNull(alarms.getNextScheduledAlarm());
	}
}
