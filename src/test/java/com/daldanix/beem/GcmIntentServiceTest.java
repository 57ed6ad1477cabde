/*
 * Follows a push message from an ordered broadcast, through the manifest's GCM receiver and
 * GcmIntentService, to a notification and the signed-in user's message list. The splash activity
 * signs in and registers first, because the message joins the cached login data. The service sends
 * a local broadcast on the filter's action when it is done, and each push is awaited on that flag.
 * A second push after the messages are cleared shows the list starting again from the new message.
 */
package com.daldanix.beem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.daldanix.StubServerRule;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.darkside.Message;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.core.SplashActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message, from the GCM receiver to the notification and the in-app messages. */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	@Test
	public void aPushIsNotifiedAndJoinsTheInAppMessages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With no cached login and a user email set, the splash screen signs in as that user.
		AppCache.getInstance().setLoginData(null);
		AppSettings.setUserEmail("anna.byrne@dairy.example");
		Robolectric.buildActivity(SplashActivity.class).setup().windowFocusChanged(true);
		// Waits until the splash flow has stored both the login data and a registration id.
		StubServerRule.await(() -> AppCache.getInstance().getLoginData() != null && AppSettings.getRegId() != null);
		AtomicBoolean told = new AtomicBoolean();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told.set(true);
			}
		}, new IntentFilter("MESSAGE_RECIEVED"));

		// The category and extras are what the receiver and service read: ai becomes the article
		// id, ni the notification id, mi the message id and msg the text, as the assertions below
		// check.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.daldanix.beem.glanbia")
				.putExtra("ai", "1004").putExtra("ni", "77").putExtra("mi", "9100").putExtra("msg", "Carla posted new photos");
		// GCM delivers its messages as an ordered broadcast to the manifest's receiver
		app.sendOrderedBroadcast(push, null);
		// Idling delivers the broadcast; the receiver's startService is only recorded, so the
		// service is built and started by hand from that intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// No flags and start id 1; the second push uses start id 2.
		Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
		StubServerRule.await(() -> told.get());

		Message[] messages = AppCache.getInstance().getLoginData().getMessages();
		// The login data already held two messages, so the push is the third, at the end.
		assertEquals(3, messages.length);
		Message last = messages[2];
		assertEquals(9100L, (long) last.getMessage_id());
		assertEquals(1004L, (long) last.getArticle_id());
		assertEquals("Carla posted new photos", last.getMessage());
		// The notification is posted with id 1, and its content intent opens the post for the
		// pushed article, with the article and notification ids as strings.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Carla posted new photos", shadowOf(notification).getContentText());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PostActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("1004", opens.getStringExtra("ArticleId"));
		assertEquals("77", opens.getStringExtra("NotificationId"));

		// after "Clear all" in the side menu the next push is the only message
		AppCache.getInstance().getLoginData().setMessages(null);
		// Clearing the list mirrors the side menu's clear-all; the flag is reset so the await
		// below waits for the second push only.
		told.set(false);
		// putExtra changes the same intent, so only the message id differs and the new message can
		// be told apart.
		app.sendOrderedBroadcast(push.putExtra("mi", "9101"), null);
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
		StubServerRule.await(() -> told.get());
		assertEquals(9101L, (long) AppCache.getInstance().getLoginData().getMessages()[0].getMessage_id());
	}
}
