/*
 * Posts a high-priority reminder about an unfinished game each time its broadcast arrives. On
 * Android 8 and later it first creates the notification channel, and it attaches the app's launch
 * intent as the tap action.
 */
package com.lanravo.push.local;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lanravo.R;

/**
 * Shows the "unfinished game" reminder when the alarm set by {@link LocalNotificationService}
 * fires; a tap opens the game.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "lanravoUnfinishedGame";
	/**
	 * A fixed id, so a new reminder replaces one still on screen instead of stacking. It is also
	 * the pending intent's request code.
	 */
	private static final int NOTIFICATION_ID = 7;

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26. Creating an existing channel again does not duplicate
		// it, so this can run on every broadcast.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.unfinished_game_channel_name), NotificationManager.IMPORTANCE_HIGH));
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getString(R.string.unfinished_game_notification_title))
				.setContentText(context.getString(R.string.unfinished_game_notification_message))
				.setAutoCancel(true)
				.setPriority(NotificationCompat.PRIORITY_HIGH);

		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// When the package has no launcher activity, the notification is posted without a tap
		// action.
		if (launchIntent != null) {
			// FLAG_UPDATE_CURRENT refreshes a matching earlier pending intent with this launch
			// intent. FLAG_IMMUTABLE stops whoever fires the pending intent from altering it.
			builder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
}
