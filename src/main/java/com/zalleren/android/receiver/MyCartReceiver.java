/*
 * Receives its own alarm broadcasts and the boot-completed broadcast, and turns them into two
 * kinds of reminder notifications: one about the shopping cart and one asking the user to return
 * to the app. On boot it re-arms both alarms from times kept through FileUtil. Each alarm's
 * PendingIntent targets this same receiver with a custom action. When that alarm fires, onReceive
 * posts the matching notification. The return reminder then schedules itself again, so it repeats
 * for as long as the alarm chain lasts.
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
import com.zalleren.android.ui.activity.SplashActivity;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

/**
 * Received the cart notification message
 */
public class MyCartReceiver extends BroadcastReceiver {
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms. Used after a reboot as the fallback delay for both alarms
	 * when their stored time has already passed.
	 */
	private final int DELAY = 60 * 60 * 1000; // 1 hour

	public MyCartReceiver() {
	}

	/**
	 * Static, so each notification posted by this receiver gets the next id and does not replace
	 * an earlier one. The count starts again at 1 whenever the process is recreated.
	 */
	private static int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Alarms do not survive a reboot, so this branch rebuilds both of them from the stored
		// schedule.
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			////////////////////cart notification alarm//////////////////////////
			long currentTime = System.currentTimeMillis();
			long cartAlarmTime = FileUtil.loadLong(context, "cart_notification_time");

			Intent cartIntent = new Intent(context, MyCartReceiver.class);
			cartIntent.setAction("action.back.shopping_cart");
			// Request code 0 keeps the cart PendingIntent apart from the return PendingIntent,
			// which uses code 1.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, cartIntent, 0);
			// A stored time still in the future is restored as it was. If it has passed, the
			// reminder is re-armed one hour from now, but only if an alarm had been set and its
			// notification was not yet shown. Example: a cart alarm that came due while the device
			// was off fires an hour after boot.
			if (cartAlarmTime > currentTime) { // It is still in the waiting period
				AppUtil.setAlarm(0, pendingIntent, cartAlarmTime);
	        } else if (!FileUtil.loadBoolean("is_already_notified", false) && FileUtil.loadBoolean("is_set_alarm", false)) {
	        	AppUtil.setAlarm(0, pendingIntent, currentTime + DELAY);
	        }
			/////////////////////////////////////////////////////////////////////

			
			//////////////////Return APP notification alarm////////////////////////
			long returnAlarmTime = FileUtil.loadLong(context, "return_notification_time");
			
			Intent myIntent = new Intent(context, MyCartReceiver.class);
			myIntent.setAction("action.back.app");
			// Request code 1 is reused when this alarm re-arms itself below, so both code paths
			// build the same PendingIntent.
			PendingIntent myPendingIntent = PendingIntent.getBroadcast(context, 1, myIntent, 0);
			// Unlike the cart alarm, the return alarm is always re-armed. A stored time at or
			// before now becomes now + 3,600,000 ms.
			if (returnAlarmTime <= currentTime) {
				returnAlarmTime = currentTime + DELAY;
			}
			AppUtil.setAlarm(1, myPendingIntent, returnAlarmTime);
			///////////////////////////////////////////////////////////////////////

		} else if ("action.back.shopping_cart".equals(action)) { // back to the shopping cart notification
			// Saved before the notification is posted, so a later boot does not re-arm a cart
			// reminder that was already shown.
			FileUtil.saveBoolean(context, "is_already_notified", true);
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent playIntent = new Intent(context, RootActivity.class);
			playIntent.putExtra("Notification", true);
			// The request code follows NOTIFICATION_ID, so each notification gets its own
			// PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras if a matching one already
			// exists.
			PendingIntent pi = PendingIntent.getActivity(context, NOTIFICATION_ID, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setContentTitle(context.getString(com.zalleren.android.R.string.notification_title))
					.setContentText(context.getString(com.zalleren.android.R.string.notification_back_check_items))
					.setTicker(context.getString(com.zalleren.android.R.string.notification_title))
					.setSmallIcon(com.zalleren.android.R.drawable.ic_notification_logo)
					.setDefaults(Notification.DEFAULT_ALL)
					.setContentIntent(pi)
					.setAutoCancel(true);
			// The post-increment gives the next notification a fresh id.
			nm.notify(NOTIFICATION_ID++, builder.build());
		} else if ("action.back.app".equals(action)) { // return the app notification
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent playIntent = new Intent(context, SplashActivity.class);
			playIntent.putExtra("fromType", "from_alarm");
			PendingIntent pi = PendingIntent.getActivity(context, NOTIFICATION_ID, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setContentTitle(context.getString(com.zalleren.android.R.string.notification_title))
					.setContentText(context.getString(com.zalleren.android.R.string.notification_back_app))
					.setTicker(context.getString(com.zalleren.android.R.string.notification_title))
					.setSmallIcon(com.zalleren.android.R.drawable.ic_notification_logo)
					.setDefaults(Notification.DEFAULT_ALL)
					.setContentIntent(pi)
					.setAutoCancel(true);
			nm.notify(NOTIFICATION_ID++, builder.build());
			// 15 * 24 * 60 * 60 * 1000 = 1,296,000,000 ms, or 15 days. This still fits in an int.
			long alarmTime = System.currentTimeMillis() + 15 * 24 * 60 * 60 * 1000;
			Intent myIntent = new Intent(context, MyCartReceiver.class);
			myIntent.setAction("action.back.app");
			PendingIntent myPendingIntent = PendingIntent.getBroadcast(context, 1, myIntent, 0);
			// Re-arms this same action, so the return reminder keeps recurring every 15 days after
			// each one fires.
			AppUtil.setAlarm(1, myPendingIntent, alarmTime);
		}
	}

}
