package com.lanravo.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.lanravo.Lanravo;
import com.lanravo.R;
import com.lanravo.activity.LoadingActivity;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ApplicationBackgroundMonitor;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.PushUtils;
import com.squareup.otto.Bus;

/**
 * Routes a Lanravo push: while the SDK's screens are in front it goes over {@link #PUSH_MESSAGE_BUS}
 * to the home screen's in-app banner; while the game is in front it is queued in the preferences
 * (the home screen shows the queue when it resumes); when no screen of the app shows it becomes an
 * OS notification that opens the SDK.
 */
public class PushRouter {

	private static final String TAG = "PushRouter";
	private static final String CHANNEL_ID = "lanravoPush";

	/**
	 * The home screen subscribes while it is resumed. Otto delivers on the main thread only, so
	 * posts are handed to the main looper.
	 */
	public static final Bus PUSH_MESSAGE_BUS = new Bus();

	private static ApplicationBackgroundMonitor sLifeCycleMonitor;

	private final Context mContext;

	public PushRouter(Context context) {
		mContext = context;
	}

	/**
	 * Registers the application's lifecycle monitor once per process; the preference stores call
	 * this each time they create their instance.
	 */
	public static synchronized void registerLifeCycleMonitor(Context context) {
		if (sLifeCycleMonitor != null) { return; }
		Context applicationContext = context.getApplicationContext();
		if (applicationContext instanceof Application) {
			sLifeCycleMonitor = new ApplicationBackgroundMonitor();
			((Application) applicationContext).registerActivityLifecycleCallbacks(sLifeCycleMonitor);
		}
	}

	/**
	 * The monitor counts starts and stops: once every started activity has stopped (or none has
	 * started yet) no screen of the app shows.
	 */
	private static boolean isApplicationInBackground() {
		return sLifeCycleMonitor == null || sLifeCycleMonitor.isApplicationInBackground();
	}

	/**
	 * Whether one of the SDK's screens is in front of the user.
	 */
	public static boolean shouldInteractWithLanravoInterface() {
		return Lanravo.mIsLanravoActivityInForeground && !isApplicationInBackground();
	}

	public void routePushMessage(final PushMessage pushMessage) {
		if (shouldInteractWithLanravoInterface()) {
			ContraUtils.log(TAG, "d", "routePushMessage: in-app");
			new Handler(Looper.getMainLooper()).post(() -> PUSH_MESSAGE_BUS.post(pushMessage));
		} else if (isApplicationInBackground()) {
			ContraUtils.log(TAG, "d", "routePushMessage: OS notification");
			showNotification(pushMessage);
		} else {
			ContraUtils.log(TAG, "d", "routePushMessage: stored until the home screen resumes");
			LanravoPreferences.instance(mContext).savePushMessage(pushMessage);
		}
	}

	private void showNotification(PushMessage pushMessage) {
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					mContext.getString(R.string.push_notification_channel_name), NotificationManager.IMPORTANCE_HIGH));
		}
		// A request code per push keeps each notification's tap tied to its own message.
		int id = (int) (System.currentTimeMillis() & 0xfffffff);
		Notification notification = PushUtils.buildNotification(mContext, pushMessage, LoadingActivity.class, id, CHANNEL_ID);
		notificationManager.notify(id, notification);
	}
}
