/*
 * Posts a reminder notification whenever this receiver gets a broadcast. It picks one of five
 * string resources by building its name at runtime, then shows it under a fixed title. A tap opens
 * SplashActivity.
 */
package com.daldanix.beem.listener;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.daldanix.beem.R;
import com.daldanix.core.SplashActivity;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Math.random is in [0,1), so floor(x*5) is 0 to 4 and the result 1 to 5; for example 0.73
		// gives 3.65, then 3, then 4.
		int random = (int) (Math.floor(Math.random() * 5) + 1);
		
		// Resolves the string by name, so resources unused_message_1 to unused_message_5 must
		// exist, or getString throws Resources.NotFoundException.
		String message = context.getString(context.getResources().getIdentifier(
				String.format("unused_message_%d", random), "string",
				context.getPackageName()));
		
		createNotification(context,
				context.getString(R.string.title_missing_you), 
				message,
				context.getString(R.string.title_missing_you));
	}
	
	private void createNotification(Context context, String title, String message,
			String tickerText) {
		
		// define intent on what to do after click on the message
		Intent intent = new Intent(context, SplashActivity.class);
		// Request code 0 and no flags, so repeated alarms reuse the same PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		
		// build the notification
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
	        .setSmallIcon(R.drawable.ic_notification)
	        .setContentTitle(title)
	        .setTicker(tickerText)
	        .setContentText(message);
		
		notificationBuilder.setContentIntent(pendingIntent);
	
		notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
		// The notification dismisses itself once tapped.
		notificationBuilder.setAutoCancel(true);
		
		// send notification
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 makes each alarm replace the previous notification instead of stacking.
		notificationManager.notify(1, notificationBuilder.build());
	}
	
}
