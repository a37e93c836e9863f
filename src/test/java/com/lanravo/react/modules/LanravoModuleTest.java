/*
 * Checks the calls between native code and the React home screen, with a mock server and a freshly
 * started home for each test. setUp starts the server before handing it to startHome, and tearDown
 * shuts the server down. The first test counts events from a point it takes itself, so events sent
 * while the home was starting are not counted. The tests cover the static event senders before and
 * after the module's instance is destroyed, the interstitial callback when an ad fails to load,
 * and the pending deep link left by a view intent or a tapped notification.
 */
package com.lanravo.react.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.SentEvent;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.LanravoTestHost;
import com.lanravo.activity.DeepLinkDispatcherActivity;
import com.lanravo.activity.LoadingActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.push.PushMessage;
import com.lanravo.react.ReactHomeHelper;
import com.lanravo.util.PushUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The calls between native code and the home UI: the static senders of events and the UI's requests. */
@RunWith(RobolectricTestRunner.class)
public class LanravoModuleTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = ReactHomeHelper.startServer();
        ReactHomeHelper.startHome(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void sendersEmitTheirEventWithItsPayloadWhileTheModuleLives() {
        // Events from starting the home are already in the log, so only the ones after this count
        // belong to this test; eventsSince(before) then holds just the two sent below, in call
        // order.
        int before = ReactHomeHelper.eventsSince(0).size();
        LanravoModule.suspendHomeScreenState(true, false, true);
        LanravoModule.handleMatchIdError("4711");

        List<SentEvent> sent = ReactHomeHelper.eventsSince(before);
        // The three booleans map by position to shouldSuspend, completedMatch and
        // shouldNotUpdateCompletedMatchState, so (true, false, true) must read back in that order.
        assertEquals(2, sent.size());
        assertEquals("suspendHomeScreenState", sent.get(0).name);
        ReadableMap props = (ReadableMap) sent.get(0).data;
        assertTrue(props.getBoolean("shouldSuspend"));
        assertFalse(props.getBoolean("completedMatch"));
        assertTrue(props.getBoolean("shouldNotUpdateCompletedMatchState"));
        assertEquals("MatchIdError", sent.get(1).name);
        assertEquals("4711", sent.get(1).data);

        // Once the React instance is torn down there is no module to send through.
        LanravoModule.getInstance().onCatalystInstanceDestroy();
        // After the teardown both senders must emit nothing and not throw; counting from before +
        // 2 skips the two events already checked.
        LanravoModule.handleMatchIdError("4712");
        LanravoModule.suspendHomeScreenState(false, false, false);
        assertEquals(0, ReactHomeHelper.eventsSince(before + 2).size());
    }

    @Test
    public void anInterstitialThatFailsToLoadReportsFalseOnceAndItsTimeoutNothing() {
        List<Object> results = new ArrayList<>();
        // An empty ad unit fails to load.
        LanravoModule.getInstance().showInterstitialForAdUnit("", args -> results.add(args[0]));
        // Eight seconds of main-looper time runs every callback due within that span; results must
        // then hold one false, so the callback is answered exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(Arrays.asList(false), results);
    }

    @Test
    public void thePendingDeepLinkReachesTheHomeUiAsItsLink() {
        String url = "lanravo.gamelinks.com.example.game://platform.example/?link=showStore";
        // setup() drives the activity through create, start and resume, so the link is pending
        // before it is asked for; the answer is the whole URL, not just its link parameter.
        Robolectric.buildActivity(DeepLinkDispatcherActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        List<Object> links = new ArrayList<>();
        LanravoModule.getInstance().getPendingDeepLink(args -> links.addAll(Arrays.asList(args)));
        assertEquals(Arrays.asList(url), links);

        // A tapped notification's link comes with its push message; the tap opens the loading screen,
        // which hands the intent on to the SDK's deep links (through the control center) for the home screen.
        PushMessage push = new PushMessage("");
        push.title = "New trophy";
        push.message = "Tap to see it";
        push.deepLinkUrl = "https://platform.example/?link=showTrophies";
        push.icon = push.smallIcon = android.R.drawable.ic_dialog_info;
        // The notification's tap target is LoadingActivity; the saved intent inside its content
        // PendingIntent is what a tap would launch.
        Notification notification = PushUtils.buildNotification(LanravoTestHost.app(), push, LoadingActivity.class, 1, "push");
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(LoadingActivity.canProcessDeepLink(HomeActivity.class, tap));
        // Calling the deep-link util here takes the loading screen's place in the chain, so the
        // link is queued without starting LoadingActivity.
        LanravoApplicationDelegate.getDeepLinkUtil().processDeepLinkIntent(tap);
        // After the clear, the answer must hold only the notification's URL, so the earlier
        // view-intent link is no longer pending.
        links.clear();
        LanravoModule.getInstance().getPendingDeepLink(args -> links.addAll(Arrays.asList(args)));
        assertEquals(Arrays.asList(push.deepLinkUrl), links);
    }
}
