package com.lanravo.activity.home;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.push.PushMessage;
import com.lanravo.storage.LanravoPreferences;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

/**
 * This class contains helper functions for {@link HomeActivityControllerImpl} that queue and
 * display {@link InAppNotification}s for push messages.
 */
class PushNotificationHelper {
    private static final String TAG = "PUSH_NOTIFICATION_HELPER";
    private static final String PLAYER_LEVEL = "PLAYER_LEVEL";
    private static final String ROOM_NAME = "roomName";
    /**
     * This queue is a plain LinkedList with no locking. All access is expected on the handler's
     * thread.
     */
    static Queue<PushMessage> mPushMessages = new LinkedList<>();
    /**
     * Store pending deep link request until the home screen can navigate to it.
     */
    private static PushMessage mPushPendingDeepLink;
    /**
     * Used to select a message to display and queue the next message to show.
     */
    static Handler mNotificationsHandler = new Handler();
    /**
     * The currently displayed notification.
     */
    static InAppNotification mShowingNotification = null;
    /**
     * Chat room that is currently open.
     */
    static String mChatRoom = "";
    /**
     * Show an {@link InAppNotification} and enqueue another task to
     * show the next notification if the queue isn't empty.
     */
    static Runnable mShowNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            // The queue may already have been drained by clearPushNotifications after this task
            // was posted.
            if (mPushMessages.isEmpty()) {
                return;
            }
            PushMessage pushMessage = mPushMessages.remove();
            showPushNotification(pushMessage);
            // This chains the next display DISPLAY_INTERVAL later. The chain stops once the queue
            // is empty.
            handlePushNotifications(InAppNotification.DISPLAY_INTERVAL);
        }
    };
    /**
     * Task to clear the current showing {@link #mShowingNotification}.
     * Scheduled at the end of {@link #handlePushNotifications(int)}.
     */
    static Runnable mClearNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            mShowingNotification = null;
        }
    };

    private PushNotificationHelper() {
        // prevent instantiation
    }

    /**
     * Clears push messages that have not been displayed.
     */
    static void clearPushNotifications() {
        mPushMessages.clear();
    }

    /**
     * Extract the room name from a {@link PushMessage#deepLinkUrl }.
     *
     * @param pushMessage {@link PushMessage} whose deep link provides a room name.
     * @return the room name that is being messaged.
     */
    @Nullable
    static String getChatRoom(@Nullable PushMessage pushMessage) {
        String url = null;
        if (pushMessage != null) {
            url = pushMessage.deepLinkUrl;
        }

        if (url == null) {
            return null;
        }

        // Get params
        String[] split = url.split("\\?");
        // The last '?' segment is treated as the query. A URL without '?' is parsed whole as its
        // own query.
        String parts = split[split.length - 1];
        split = parts.split("&");

        // Match room name param and grab value
        for (String param : split) {
            // This is a prefix match, so any parameter whose name begins with the key also
            // matches. The first such parameter wins.
            if (!param.startsWith(ROOM_NAME)) {
                continue;
            }
            split = param.split("=");
            // For "roomName=a=b" this returns "a". For "roomName" or "roomName=" it returns null.
            return (split.length >= 2) ? split[1] : null;
        }

        return null;
    }

    /**
     * Attempt to grab a queued push message and display it.
     * Another task is scheduled if there are pending push messages.
     *
     * @param delay time to delay the task.
     */
    static void handlePushNotifications(int delay) {
        if (mPushMessages.isEmpty()) {
            return;
        }

        // Removing before posting keeps at most one pending show task and one pending clear task.
        mNotificationsHandler.removeCallbacks(mShowNotificationRunnable);
        mNotificationsHandler.postDelayed(mShowNotificationRunnable, delay);
        mNotificationsHandler.removeCallbacks(mClearNotificationRunnable);
        // The clear timer restarts on every call, measured from the most recent scheduling rather
        // than from when the notification is shown.
        mNotificationsHandler.postDelayed(mClearNotificationRunnable, InAppNotification.DISPLAY_LENGTH);
    }

    /**
     * Adds the {@link PushMessage}(s) stored in preferences to the notification queue
     * and schedules their display.
     */
    static void handleStoredNotifications() {
        final PushMessage[] pushMessages = LanravoPreferences.instance().getPushMessages();
        // This appends to any messages already queued. What happens when getPushMessages returns
        // null is not handled here.
        Collections.addAll(mPushMessages, pushMessages);
        handlePushNotifications(0);
    }

    /**
     * If the {@link PushMessage} is a chat type notification.
     *
     * @param pushMessage message that was sent.
     * @return true if it is a chat notification.
     */
    static boolean isChatNotification(@NonNull PushMessage pushMessage) {
        return "chat".equalsIgnoreCase(pushMessage.navigation);
    }

    /**
     * Indicates if we are in the chat room that has just received a push notification.
     * In this case we don't need to show a notification.
     */
    static boolean isDeepLinkForCurrentChatRoom(@NonNull PushMessage pushMessage) {
        // An empty or null current room never matches, so notifications are always shown while no
        // room is set.
        return mChatRoom != null &&
                !mChatRoom.equals("") &&
                mChatRoom.equals(getChatRoom(pushMessage));
    }

    /**
     * Adds a {@link PushMessage} to {@link #mPushMessages}.
     *
     * @param pushMessage message to display.
     */
    static void onPushAvailable(@NonNull PushMessage pushMessage) {
        mPushMessages.add(pushMessage);
        // Only the first message added to an empty queue starts the chain. Later arrivals rely on
        // the running chain to pick them up.
        if (mPushMessages.size() == 1) {
            int delay = mShowingNotification == null ?
                    0 :
                    InAppNotification.DISPLAY_INTERVAL;
            handlePushNotifications(delay);
        }
    }

    static PushMessage retrievePushPendingDeepLink() {
        PushMessage pushMessage = mPushPendingDeepLink;
        mPushPendingDeepLink = null;
        return pushMessage;
    }

    /**
     * Sets current chat room for push notification display purposes.
     *
     * @param chatRoom room we are messaging.
     */
    static void setChatRoom(String chatRoom) {
        mChatRoom = chatRoom;
    }

    /**
     * Stores a push message to navigate to later.
     *
     * @param pushMessage {@link PushMessage} that was received.
     */
    static void setPushPendingDeepLink(PushMessage pushMessage) {
        mPushPendingDeepLink = pushMessage;
    }

    /**
     * Attempts to display a push notification for the {@link HomeActivity}.
     *
     * @param pushMessage message to show.
     */
    private static void showPushNotification(@NonNull PushMessage pushMessage) {
        // action is dereferenced without a null check, so every message reaching here needs a
        // non-null action.
        if (pushMessage.action.equals(PLAYER_LEVEL)) {
            return;
        }
        if (isDeepLinkForCurrentChatRoom(pushMessage)) {
            return;
        }

        // A notification that is still visible is dismissed before the next one replaces it.
        if (mShowingNotification != null) {
            mShowingNotification.dismissEarly();
        }
        InAppNotification notification = new InAppNotification();
        Bundle args = new Bundle();
        args.putParcelable("push_message", pushMessage);
        notification.setArguments(args);
        // The notification is recorded even if no activity is present to show it.
        // mClearNotificationRunnable resets the field later.
        mShowingNotification = notification;
        HomeActivityControllerImpl.showInAppNotification(notification);
    }
}
