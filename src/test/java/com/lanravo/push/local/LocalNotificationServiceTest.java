package com.lanravo.push.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.lanravo.LanravoControlCenter;
import com.lanravo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** The "unfinished game" reminder: the home screen schedules it, and the SDK's next start cancels it. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationServiceTest {

    @Test
    public void theReminderIsScheduledShownWhenDueAndCancelledOnTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // LanravoModule.scheduleUnfinishedGameNotification, with the React context's application.
        long now = System.currentTimeMillis();
        // The delay is in seconds: 600 puts the trigger at now + 600,000 ms, ten minutes on.
        new LocalNotificationService(app).scheduleUnfinishedGameNotification(600);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // RTC_WAKEUP: wall-clock time, and the alarm wakes the device.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Five seconds of slack covers the time between reading now and scheduling.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 600_000)) < 5_000);
        // Robolectric matches a cancel by intent only; on a device the request code must match too.
        assertEquals(7, shadowOf(alarm.operation).getRequestCode());

        // When the alarm goes off, the receiver shows the reminder.
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        // The broadcast reaches the receiver through the main looper, so idle before counting
        // notifications.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());
        assertEquals(app.getString(R.string.unfinished_game_notification_title),
                notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // LoadingActivity cancels it when the SDK starts again.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // get() returns the control center only after create has built it.
        LanravoControlCenter.create(activity);
        LanravoControlCenter.get().cancelUnfinishedGameNotification(activity);
        // No alarm left: the cancel matched the one that was scheduled.
        assertNull(alarms.getNextScheduledAlarm());
    }
}
