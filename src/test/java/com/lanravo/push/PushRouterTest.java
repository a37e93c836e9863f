package com.lanravo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.lanravo.Lanravo;
import com.lanravo.LanravoTestHost;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ApplicationBackgroundMonitor;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/** A Lanravo push goes where the user will see it: the SDK's screen, the queue, or an OS notification. */
@RunWith(RobolectricTestRunner.class)
public class PushRouterTest {

    private Application app;
    private LanravoPreferences preferences;
    private PushMessage received;
    private final Object homeScreen = new Object() {
        @Subscribe
        public void onPushAvailable(PushMessage pushMessage) {
            received = pushMessage;
        }
    };

    @Before
    public void setUp() throws Exception {
        LanravoTestHost.resetSingletons();
        Lanravo.mIsLanravoActivityInForeground = false;
        app = RuntimeEnvironment.getApplication();
        // Creating the preferences registers the lifecycle monitor, as on every start of the SDK.
        preferences = LanravoPreferences.instance(app);
        PushRouter.PUSH_MESSAGE_BUS.register(homeScreen);
    }

    @After
    public void tearDown() throws Exception {
        PushRouter.PUSH_MESSAGE_BUS.unregister(homeScreen);
        Lanravo.mIsLanravoActivityInForeground = false;
        LanravoTestHost.setStatic(PushRouter.class, "sLifeCycleMonitor", null);
    }

    @Test
    public void aPushGoesToTheNotificationShadeTheQueueOrTheSdkScreen() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // No screen of the app shows: an OS notification.
        new PushRouter(app).routePushMessage(push("Your turn"));
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Your turn", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, preferences.getPushMessages().length);

        // The game's screen is in front: queued for the home screen.
        Robolectric.buildActivity(android.app.Activity.class).setup();
        new PushRouter(app).routePushMessage(push("Match over"));
        PushMessage[] queued = preferences.getPushMessages();
        assertEquals(1, queued.length);
        assertEquals("Match over", queued[0].title);
        assertEquals(1, notifications.size());

        // One of the SDK's screens is in front (LoadingActivity and HomeActivity set the flag): the bus.
        Lanravo.mIsLanravoActivityInForeground = true;
        PushMessage push = push("New trophy");
        new PushRouter(app).routePushMessage(push);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(push, received);
        assertEquals(0, preferences.getPushMessages().length);
        assertEquals(1, notifications.size());
    }

    @Test
    public void theAppCountsAsBackgroundedOnceItsLastScreenStops() {
        ActivityController<android.app.Activity> game = Robolectric.buildActivity(android.app.Activity.class).setup();
        assertFalse(ApplicationBackgroundMonitor.isActivityStopped());

        game.pause().stop();
        assertTrue(ApplicationBackgroundMonitor.isActivityStopped());

        game.start().resume();
        assertFalse(ApplicationBackgroundMonitor.isActivityStopped());

        // A dialog activity over the game pauses and resumes it without stopping it; the game's
        // stop then still leaves no screen showing.
        ApplicationBackgroundMonitor monitor = new ApplicationBackgroundMonitor();
        android.app.Activity screen = game.get();
        monitor.onActivityStarted(screen);
        monitor.onActivityResumed(screen);
        monitor.onActivityPaused(screen);
        monitor.onActivityResumed(screen);
        monitor.onActivityStopped(screen);
        assertTrue(monitor.isApplicationInBackground());
    }

    private static PushMessage push(String title) {
        PushMessage push = new PushMessage("");
        push.title = title;
        push.message = "Tap to open";
        push.icon = android.R.drawable.ic_dialog_info;
        push.smallIcon = android.R.drawable.ic_dialog_info;
        return push;
    }
}
