/*
 * A started service that, from API 26 on, goes into the foreground with a low-importance
 * notification that reopens the app's launch activity when tapped. When the system restarts it
 * with a null intent, it stops at once and asks not to be restarted again. When a task of the app
 * is removed, it tells AbortObserver to terminate and then always stops itself. Below API 26 it
 * runs as an ordinary started service with no notification.
 */
package com.lanravo.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.lanravo.R;

import java.util.Objects;

public class LanravoTerminateService extends Service {

    private static final String TAG = "LanravoSentinelService";
    private static final String CHANNEL_ID = "LanravoAbortSentinelService";
    private static final String CHANNEL_NAME = "Lanravo In-Game Abort Sentinel Service Channel";

    /**
     * stopForeground(true) also removes the notification. It is only called on API 26 and up,
     * because that is the only case where the service entered the foreground.
     */
    private void cleanupAndStop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        stopSelf();
    }

    private void setupForegroundService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Creating a channel with an existing ID does not add a second channel, so running
            // this on every start is harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);

            // Explicitly disable vibration, we don't want any buzz
            channel.setVibrationPattern(null);

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);

            // Truncate to 24 bits and add one to prevent 0
            int id = (int) (System.currentTimeMillis() & 0xFFFFFF) + 1;

            try {
                String pkgName = this.getApplicationContext().getPackageName();
                // The notification's small icon uses the app's own launcher icon taken from its
                // ApplicationInfo.
                int smallIconResId = this.getPackageManager().getApplicationInfo(pkgName, 0).icon;

                // Can throw NPE if launchIntent is null
                Intent launchIntent = Objects.requireNonNull(getPackageManager().getLaunchIntentForPackage(pkgName))
                        .setPackage(null).setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                // FLAG_IMMUTABLE stops other components from changing the wrapped launch intent.
                PendingIntent onClickIntent = PendingIntent.getActivity(
                        this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);

                Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle(getString(R.string.skz_game_in_progress_notification_title))
                        .setContentText(getString(R.string.skz_game_in_progress_notification_text))
                        .setSmallIcon(smallIconResId)
                        .setContentIntent(onClickIntent)
                        .build();
                startForeground(id, notification);
            } catch (PackageManager.NameNotFoundException|NullPointerException e) {
                ContraUtils.log(TAG, "e", e.getMessage());
                startForeground(id, PushUtils.buildEmptyNotification(this, CHANNEL_ID));
            }
        }
    }

    /**
     * Binding is not supported. The service only works through start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ContraUtils.log(TAG, "d", "onCreate");
    }

    @Override
    public void onDestroy() {
        ContraUtils.log(TAG, "d", "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ContraUtils.log(TAG, "d", "onStartCommand");
        // The system passes a null intent when it recreates a sticky service after the process was
        // killed. In that case the service stops, and START_NOT_STICKY prevents a further restart.
        if (intent == null) {
            cleanupAndStop();
            return Service.START_NOT_STICKY;
        } else {
            setupForegroundService();
        }
        // START_STICKY asks the system to recreate the service if it is killed while running.
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Any failure in the abort notification is logged. The finally block still stops the
        // service and removes its notification.
        try {
            ContraUtils.log(TAG, "d", "onTaskRemoved");

            AbortObserver.getInstance().onTerminate();
        } catch (Exception e) {
            ContraUtils.log(TAG, "e",
                    e, "Error on LanravoTerminateService.onTaskRemoved");
        } finally {
            cleanupAndStop();
        }
    }

}
