package com.lanravo.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.lanravo.push.PushMessage;

public class PushUtils {

    /**
     * Builds a notification with only a channel and auto-cancel. It has no content or small icon.
     */
    public static Notification buildEmptyNotification(Context context, String channelId) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId);
        builder.setAutoCancel(true);
        return builder.build();
    }

    /**
     * Builds a notification given a {@link PushMessage} to be shown to the user.
     *
     * @param context       Context required in order to add the pushMessage to the Intent.
     * @param pushMessage   The {@link PushMessage} that we want to be displayed.
     * @param redirectClass The Activity to be used when the user taps on the notification.
     * @return Notification built with the pushDetails.
     */
    public static Notification buildNotification(Context context, PushMessage pushMessage, Class redirectClass,
                                                 int requestCode, String channelId) {
        // The message travels as a bundle extra, and the flag marks the launch as coming from a
        // local notification.
        Intent resultIntent = new Intent(context, redirectClass);
        resultIntent.putExtra("LANRAVO_LOCAL_NOTIFICATION", true);
        resultIntent.putExtra("pushMessageBundle", pushMessage.wrapInBundle());
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // requestCode. Callers need different codes to keep separate notifications tapping through
        // to their own messages.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        requestCode,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId);

        notificationBuilder
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(pushMessage.smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), pushMessage.icon))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setContentTitle(pushMessage.title)
                .setContentText(pushMessage.message);

        // If our description is too long, we should use a big style
        if (pushMessage.message.length() >= 45) {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(pushMessage.title)
                    .bigText(pushMessage.message));
        }

        return notificationBuilder.build();
    }
}
