package com.lanravo.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactInstanceManager;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.push.PushMessage;
import com.lanravo.react.LanravoReactNativeController;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Implementation of {@link HomeActivity.Controller}.
 */
@Singleton
class HomeActivityControllerImpl implements HomeActivity.Controller {

    /**
     * Only onChatClientConnectionChanged writes this flag. It starts false, so chat deep links are
     * deferred until the first connected report arrives.
     */
    boolean mIsChatClientConnected;

    @Inject
    LanravoReactNativeController mReactController;

    @Inject
    HomeActivityControllerImpl() {
    }

    /**
     * Hides the loading indicator.
     *
     * @param activity the home activity.
     */
    private static void hideLoadingIndicator(@NonNull final HomeActivity activity) {
        activity.toggleLoadingIndicator(false);
    }

    /**
     * Sets the current chat room for in-app push notification display purposes.
     * This is needed so we can allow in-app notifications to be sent but not if
     * it's for a chat room we're currently in.
     *
     * @param chatRoom the current chat room.
     */
    static void setChatRoom(String chatRoom) {
        PushNotificationHelper.setChatRoom(chatRoom);
    }

    /**
     * Displays an in-app notification.
     *
     * @param notification information to place in a notification.
     */
    static void showInAppNotification(@NonNull InAppNotification notification) {
        if (HomeActivityHelper.getActivity() == null) {
            return;
        }
        HomeActivityHelper.getActivity().showInAppNotification(notification);
    }

    @Override
    public void clearPushNotifications() {
        PushNotificationHelper.clearPushNotifications();
    }

    @Override
    public String getChatRoom(@NonNull PushMessage pushMessage) {
        return PushNotificationHelper.getChatRoom(pushMessage);
    }

    @Override
    public ReactInstanceManager getReactInstanceManager() {
        return mReactController.getReactInstanceManager();
    }

    @Override
    public void handlePayPalActivityResult(int requestCode, int resultCode,
                                           @Nullable Intent data) {
        mReactController.handlePayPalActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handlePendingPushMessageDeepLink() {
        PushMessage pushMessage = PushNotificationHelper.retrievePushPendingDeepLink();
        if (pushMessage == null) {
            return;
        }
        handlePushMessageDeepLink(pushMessage);
    }

    @Override
    public void handlePushMessageDeepLink(@NonNull final PushMessage pushMessage) {
        final HomeActivity activity = HomeActivityHelper.getActivity();
        if (activity == null) {
            return;
        }

        // The indicator is turned on for every path. The deferred path leaves it on, and a chat
        // navigation never hides it from this class.
        activity.toggleLoadingIndicator(true);

        // If the react home screen isn't mounted then save away push message to navigate
        // to later
        if (!activity.isHomeScreenMounted() ||
                (!mIsChatClientConnected && PushNotificationHelper.isChatNotification(pushMessage))) {
            // Only one pending deep link is held. A second deferral replaces the first, and
            // handlePendingPushMessageDeepLink consumes it once.
            PushNotificationHelper.setPushPendingDeepLink(pushMessage);
        } else {
            // Navigate via deep link if we are already within the HomeScreen
            activity.navigatePushMessage(pushMessage);

            // Only non-chat notifications hide the loading indicator after a short delay.
            if (!PushNotificationHelper.isChatNotification(pushMessage)) {
                // The delay is 100 ms. The Handler binds to the calling thread's looper, so this
                // must run on a thread that has one, normally the main thread.
                new Handler().postDelayed(() -> hideLoadingIndicator(activity), 100L);
            }
        }
    }

    @Override
    public void handlePushNotifications() {
        // A zero delay shows the head of the queue at once. If the queue is empty, nothing is
        // scheduled.
        PushNotificationHelper.handlePushNotifications(0);
    }

    @Override
    public void handleStoredNotifications() {
        PushNotificationHelper.handleStoredNotifications();
    }

    /**
     * @param model system information related to the current device.
     * @return true if system UI visibility listening feature is enabled.
     */
    boolean isEnabled(@NonNull String model) {
        // This is a substring match on the model string, and landscape always disables the
        // feature. Both setup methods return early when this is false.
        return model.contains("SM-G95") && !isLandscape();
    }

    /**
     * @return true if the device is in a horizontal position.
     */
    boolean isLandscape() {
        AppCompatActivity activity = HomeActivityHelper.getActivity();
        if (activity == null) {
            return false;
        }
        // The activity's configuration and the device utility are OR-ed together, so either one
        // reporting landscape counts as landscape.
        boolean resourcesConfig = activity
                .getResources()
                .getConfiguration()
                .orientation == Configuration.ORIENTATION_LANDSCAPE;
        // When there is no activity, the method returns false before reaching here, so the device
        // utility is consulted only when an activity exists.
        return resourcesConfig || LanravoApplicationDelegate
                .getDeviceUtils()
                .isLandscapeOrientation();
    }

    @Override
    public void onBillingPackageActivityResult(int requestCode,
                                               int resultCode,
                                               Intent data) {
        mReactController.onBillingPackageActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onChatClientConnectionChanged(boolean isConnected) {
        mIsChatClientConnected = isConnected;
    }

    @Override
    public void onPushAvailable(@NonNull PushMessage pushMessage) {
        PushNotificationHelper.onPushAvailable(pushMessage);
    }

    @Override
    public void setActivity(@Nullable HomeActivity activity) {
        HomeActivityHelper.setActivity(activity);
    }

    @Override
    public void setInitialUiVisibility(@NonNull String model) {
        final HomeActivity activity = HomeActivityHelper.getActivity();
        // isEnabled runs first and may read the activity itself. A null activity still returns
        // before the helper is called.
        if (!isEnabled(model) || activity == null) {
            return;
        }
        SystemUiVisibilityHelper.setInitialUiVisibility(activity, mReactController);
    }

    @Override
    public void setupReactRootView(@Nullable Bundle savedInstanceState) {
        mReactController.setupReactRootView(savedInstanceState);
    }

    @Override
    public void setupSystemUiVisibility(@NonNull String model) {
        final HomeActivity activity = HomeActivityHelper.getActivity();
        if (!isEnabled(model) || activity == null) {
            return;
        }
        SystemUiVisibilityHelper.setupSystemUiVisibilityListener(activity, mReactController);
        // The listener is registered before the initial flags are applied, so the visibility
        // change caused by LOW_PROFILE reaches the listener too.
        setInitialUiVisibility(model);
    }

    @Override
    public void updateOtaAndThemeOnBackground() {
        // Unlike the other accessors here, the activity is not null-checked, so this must only be
        // called while an activity is set.
        if (HomeActivityHelper.getActivity().isFinishing()) {
            return;
        }
        mReactController.updateOtaAndThemeOnBackground();
    }

    @Override
    public void updatePayPalContext(Activity activity) {
        mReactController.updatePayPalContext(activity);
    }

    @Override
    public boolean useDeveloperSupport() {
        return mReactController.useDeveloperSupport();
    }
}
