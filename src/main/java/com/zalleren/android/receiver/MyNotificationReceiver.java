/*
 * Posts at most one notification per 24 hours that sends the user to the app's notifications
 * screen. The last-shown time is kept through FileUtil under one of two keys, chosen by whether
 * the user is logged in. The 24-hour gate is checked first. Only the broadcast action named in the
 * code then updates the timestamp and posts the notification.
 */
package com.zalleren.android.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

/**
 * Received the notification message
 */
public class MyNotificationReceiver extends BroadcastReceiver {
	/**
	 * Fixed at 2 and never incremented, so each new notification replaces the previous one from
	 * this receiver.
	 */
	private static int NOTIFICATION_ID = 2;

	public MyNotificationReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String timeTag;
		long currentTime = System.currentTimeMillis();
		// Logged-in users and guests keep separate last-shown times, so logging in or out does not
		// reset or share the daily limit.
		if (AppUtil.isLogin(context)) {
			timeTag = "loginUser_last_time";
		} else {
			timeTag = "last_time";
		}
		long lastTime = FileUtil.loadLong(context, timeTag);

		// at most one notification per day
		if (currentTime - lastTime >= 24 * 60 * 60 * 1000) {
			// Reached only when at least 86,400,000 ms have passed since lastTime. Example: shown
			// at 10:00 the day before, a broadcast at 09:59 is ignored and one at 10:00 goes
			// through.
			String action = intent.getAction();
			if ("action.back.notifications".equals(action)) { // back to the notification
				// The timestamp is saved only when the action matches, so other broadcasts never
				// use up the day's allowance.
				FileUtil.saveLong(context, timeTag, currentTime);
				Intent playIntent = new Intent(context, RootActivity.class);
				// CLEAR_TOP brings an existing RootActivity to the front instead of stacking
				// another one above it. The from_type extra tells it where to go.
				playIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				playIntent.putExtra("from_type", "go_notification");
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				PendingIntent pi = PendingIntent.getActivity(context, NOTIFICATION_ID, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				builder.setContentTitle(context.getString(com.zalleren.android.R.string.notification_title))
						.setContentText(context.getString(com.zalleren.android.R.string.notification_back_notifications))
						.setTicker(context.getString(com.zalleren.android.R.string.notification_title))
						.setSmallIcon(com.zalleren.android.R.drawable.ic_notification_logo)
						.setDefaults(Notification.DEFAULT_ALL)
						.setContentIntent(pi).setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(com.zalleren.android.R.string.notification_back_notifications)))
						.setAutoCancel(true);
				nm.notify(NOTIFICATION_ID, builder.build());
			}
		}
	}
}
