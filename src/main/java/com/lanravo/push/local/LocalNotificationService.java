/*
 * Sets a one-shot wall-clock alarm that broadcasts to LocalNotificationReceiver. Scheduling and
 * cancelling build the PendingIntent the same way, so the fixed request code and the receiver
 * intent identify one alarm.
 */
package com.lanravo.push.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the "unfinished game" reminder, which {@link LocalNotificationReceiver} shows when the
 * alarm fires.
 */
public class LocalNotificationService {

	/**
	 * Because the code is fixed, scheduling again replaces the pending alarm rather than adding
	 * another.
	 */
	private static final int UNFINISHED_GAME_REQUEST_CODE = 7;

	private final Context mContext;

	public LocalNotificationService(Context context) {
		mContext = context;
	}

	/**
	 * The alarm's PendingIntent. LanravoControlCenter.cancelUnfinishedGameNotification cancels the
	 * alarm with it, so scheduling and cancelling always match.
	 */
	public static PendingIntent getUnfinishedGamePendingIntent(Context context) {
		Intent notificationIntent = new Intent(context, LocalNotificationReceiver.class);
		return PendingIntent.getBroadcast(context,
				UNFINISHED_GAME_REQUEST_CODE, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
	}

	public void scheduleUnfinishedGameNotification(int secondsFromNow) {
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// The 1000L makes the product a long, so a large count of seconds doesn't overflow int.
		// RTC_WAKEUP wakes the device at that wall-clock time.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + secondsFromNow * 1000L,
				getUnfinishedGamePendingIntent(mContext));
	}
}
