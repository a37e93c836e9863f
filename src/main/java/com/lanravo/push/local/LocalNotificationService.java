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
	 * LanravoControlCenter.cancelUnfinishedGameNotification cancels the alarm with the same
	 * PendingIntent: this request code, an Intent to LocalNotificationReceiver and FLAG_IMMUTABLE.
	 */
	private static final int UNFINISHED_GAME_REQUEST_CODE = 7;

	private final Context mContext;

	public LocalNotificationService(Context context) {
		mContext = context;
	}

	public void scheduleUnfinishedGameNotification(int secondsFromNow) {
		Intent notificationIntent = new Intent(mContext, LocalNotificationReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
				UNFINISHED_GAME_REQUEST_CODE, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + secondsFromNow * 1000L, pendingIntent);
	}
}
