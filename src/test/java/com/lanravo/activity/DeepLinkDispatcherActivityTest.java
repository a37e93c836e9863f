/*
 * Launches DeepLinkDispatcherActivity with a VIEW intent in the shape the manifest filter accepts,
 * then follows what the DeepLinkUtil held by LanravoApplicationDelegate does with it. While no
 * home screen is mounted, the intent is kept as pending and the loading screen starts. Once a
 * signed-in HomeActivity is mounted, the link is acted on at once through events sent to the React
 * side. Each test gets a fresh MockWebServer as the game's server, and the SDK's singletons are
 * reset afterwards so state from one test does not carry into the next.
 */
package com.lanravo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.LanravoTestHost;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.deeplink.DeepLinkUtil;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A lanravo deep link, as the manifest's filter takes it in, is handed to DeepLinkUtil. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkDispatcherActivityTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // setUpGame points the game at this server, so it must run after start() has bound the
        // server to a port.
        LanravoTestHost.setUpGame(LanravoTestHost.urlOf(server));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        LanravoTestHost.resetSingletons();
    }

    /** A link to the example game, whose package the build puts in the manifest's scheme. */
    private static Intent link(String route) {
        // The route goes in the link query parameter; for example "showStore" gives a URI ending
        // in ?link=showStore.
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("lanravo.gamelinks.com.example.game://platform.example/?link=" + route));
    }

    @Test
    public void linkWaitsForTheHomeScreenWhileTheSdkStarts() {
        Intent link = link("showStore");
        // Resolving through the package manager checks that the manifest routes this URI to the
        // dispatcher, instead of the test naming the class directly.
        ResolveInfo target = LanravoTestHost.app().getPackageManager().resolveActivity(link, 0);
        assertEquals(DeepLinkDispatcherActivity.class.getName(), target.activityInfo.name);

        DeepLinkDispatcherActivity activity = Robolectric.buildActivity(DeepLinkDispatcherActivity.class, link).setup().get();

        DeepLinkUtil deepLinks = LanravoApplicationDelegate.getDeepLinkUtil();
        // assertSame shows that the very Intent the activity received is parked, to be handled
        // once a home screen mounts.
        assertSame(activity.getIntent(), deepLinks.pendingDeepLinkIntent);
        // With no mounted home screen, the dispatcher starts the loading screen.
        assertEquals(LoadingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The dispatcher finishes itself, since it only hands the link on.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipFtueLinkMarksTheTutorialSeenAtOnce() {
        // The flag is cleared first, so the assertion below can only pass if the link sets it.
        LanravoUserPreferences.instance(LanravoTestHost.app()).setSeenFTUE(false);
        // No home screen is open here, yet the flag is set as soon as the activity is set up.
        Robolectric.buildActivity(DeepLinkDispatcherActivity.class, link("skipFTUE")).setup();
        assertTrue(LanravoUserPreferences.instance(LanravoTestHost.app()).hasSeenFTUE());
    }

    /** A signed-in player's home screen, mounted, so links are handled at once. */
    private static HomeActivity openMountedHome() {
        // A stored user makes the player count as signed in before HomeActivity is built.
        LanravoUserPreferences.instance(LanravoTestHost.app())
                .updateUser(Lanravo.GSON.fromJson("{\"id\":\"1001\",\"username\":\"player1001\"}", User.class));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Without this flag, links are parked as in the first test instead of being handled.
        LanravoApplicationDelegate.getDeepLinkUtil().setHomeScreenMounted(true);
        return home;
    }

    @Test
    public void linkNavigatesTheOpenHomeScreen() {
        HomeActivity home = openMountedHome();
        // Events sent before the link are skipped by index, since the list also holds whatever the
        // home screen sent while opening.
        int sent = DeviceEventManagerModule.getSentEvents().size();

        DeepLinkDispatcherActivity activity = Robolectric.buildActivity(DeepLinkDispatcherActivity.class, link("showStore")).setup().get();
        // Runs the work posted to the main looper, where the home screen reacts to the link.
        shadowOf(Looper.getMainLooper()).idle();

        // The home screen closes its modals, pops to home and switches to the store tab.
        List<String> events = DeviceEventManagerModule.getSentEvents().stream().skip(sent)
                .map(String::valueOf).collect(Collectors.toList());
        // Only the first three events are compared; more may follow them.
        assertEquals(Arrays.asList("closeOpenModals null", "popToHome null", "switchToTab STORE"), events.subList(0, 3));
        assertNull(LanravoApplicationDelegate.getDeepLinkUtil().pendingDeepLinkIntent);
        // No loading screen is started when the home screen is already mounted.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aJoinTournamentLinkWithoutATemplateIdIsDropped() {
        HomeActivity home = openMountedHome();

        // A joinTournament route with no template id in the link.
        Robolectric.buildActivity(DeepLinkDispatcherActivity.class, link("joinTournament")).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // The link is neither parked nor acted on, and the home screen stays open.
        assertNull(LanravoApplicationDelegate.getDeepLinkUtil().pendingDeepLinkIntent);
        assertFalse(home.isFinishing());
    }
}
