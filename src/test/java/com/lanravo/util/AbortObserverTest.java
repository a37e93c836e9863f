/*
 * Drives the abort observer through a hand-run process lifecycle and checks which marker files it
 * leaves. A fresh observer's launch-time check is then run against a local MockWebServer to see
 * which request, if any, reports the abort. setUp signs a user in, makes a match current, saves it
 * as pending and starts observing it, in that order, so that a later report can name the user,
 * match and player. tearDown clears the current match and stops the server after each test.
 */
package com.lanravo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.LanravoTestHost;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.Tournament;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.AbortSentinelFile.MatchAbortType;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A match that dies is found from its marker file on the next launch and reported to the server as
 * aborted, set up the way ReactVersusManagerModule starts a match.
 */
@RunWith(RobolectricTestRunner.class)
public class AbortObserverTest {

    private static final String USER_ID = "77";
    private static final String MATCH_ID = "1001";

    private final MockWebServer server = new MockWebServer();
    private Activity activity;
    private AbortObserver observer;
    private LifecycleRegistry processLifecycle;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port. urlOf(server) is read after start, so the
        // manifest metadata carries that chosen port.
        server.start(InetAddress.getLoopbackAddress(), 0);
        // Runs before the metadata is set and before anything reads it, so singletons built by an
        // earlier test are not reused here.
        LanravoTestHost.resetSingletons();
        // The game's manifest names its game id and the server, here this machine's test server.
        LanravoTestHost.setMetaData(LanravoTestHost.urlOf(server), LanravoTestHost.GAME_ID, null);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LanravoApplicationDelegate.initDagger(activity);
        // The id in this JSON equals USER_ID, the same value passed to startObservingMatch and
        // expected as the /users/77 part of the reported path.
        LanravoTestHost.signIn(activity, "{\"id\":\"" + USER_ID + "\",\"username\":\"ann\"}", null);

        // As ReactVersusManagerModule.passControlToPublisherForJoin: current match, pending match, observer.
        LanravoContext.setCurrentMatch(Tournament.createFromReadableMap(tournamentMap()), Match.createFromReadableMap(matchMap()));
        LanravoApplicationDelegate.getReportScoreUtils().savePendingMatch(activity);
        observer = AbortObserver.getInstance();
        // Observes MATCH_ID for USER_ID on the shared singleton. The third test starts another
        // match id on this same observer.
        observer.startObservingMatch(USER_ID, MATCH_ID, "9");
        // Stands for ProcessLifecycleOwner, which sends the observer the process's events.
        LifecycleOwner owner = () -> processLifecycle;
        processLifecycle = new LifecycleRegistry(owner);
        processLifecycle.addObserver(observer);
    }

    @After
    public void tearDown() throws Exception {
        LanravoContext.clearCurrentMatch();
        server.shutdown();
    }

    @Test
    public void aMatchLeftInTheBackgroundIsReportedAsAbortedOnTheNextLaunch() throws Exception {
        // LifecycleRegistry passes through the earlier states on the way to RESUMED. Once resumed,
        // the UNINTENTIONAL marker is on disk.
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        assertTrue(AbortSentinelFile.exists(activity, MatchAbortType.UNINTENTIONAL_ABORT));
        // Pausing swaps the UNINTENTIONAL marker for the BACKGROUND one, as the asserts below
        // check.
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        assertTrue(AbortSentinelFile.exists(activity, MatchAbortType.BACKGROUND_ABORT));
        assertFalse(AbortSentinelFile.exists(activity, MatchAbortType.UNINTENTIONAL_ABORT));

        // The next launch: LoadingActivity checks with a fresh observer.
        server.enqueue(new MockResponse().setBody("{}"));
        // The ephemeral observer is apart from the singleton used in setUp and stands for a new
        // launch. It only sees what was left in the marker files.
        AbortObserver.getEphemeralInstance(activity).checkForAbortedStates(activity);

        // Waits up to 5 seconds because the report is sent asynchronously. On timeout takeRequest
        // returns null, and the next line then fails with a NullPointerException.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("PATCH", request.getMethod());
        // The path is built from user 77, match 1001 and player 5 (the player id in matchMap). The
        // transactionId joins the same match and player ids with ABORT-ABORTED.
        assertEquals("/v1/users/77/matches/1001/players/5?transactionId=SUBMIT-1001-5-ABORT-ABORTED", request.getPath());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("\"state\":\"ABORTED\"") && body.contains("\"abort_state\":\"BACKGROUNDED\""));
        assertFalse(AbortSentinelFile.exists(activity, MatchAbortType.BACKGROUND_ABORT));

        // Once the server took the abort, the pending match is cleared.
        LanravoTestHost.await(() -> LanravoPreferences.instance().getPendingMatch() == null);
    }

    @Test
    public void aFailedSyncConnectionOutranksOtherMarkersAndSurvivesACompletedMatch() throws Exception {
        // didStartMatch followed by setAbnormalAbortType writes the SYNC_CONNECT_FAILED marker
        // before the lifecycle events add the BACKGROUND one.
        observer.didStartMatch();
        observer.setAbnormalAbortType(MatchAbortType.SYNC_CONNECT_FAILED_ABORT);
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        // matchDidComplete removes neither marker, as the two asserts after it show.
        observer.matchDidComplete();
        assertTrue(AbortSentinelFile.exists(activity, MatchAbortType.SYNC_CONNECT_FAILED_ABORT));
        assertTrue(AbortSentinelFile.exists(activity, MatchAbortType.BACKGROUND_ABORT));

        server.enqueue(new MockResponse().setBody("{}"));
        AbortObserver.getEphemeralInstance(activity).checkForAbortedStates(activity);

        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        // Both markers were present, yet the reported abort_state is CONNECTION_FAILED rather than
        // BACKGROUNDED. After the report, no marker of any type remains.
        assertTrue(body, body.contains("\"abort_state\":\"CONNECTION_FAILED\""));
        for (MatchAbortType type : MatchAbortType.values()) {
            assertFalse(type.toString(), AbortSentinelFile.exists(activity, type));
        }
    }

    @Test
    public void aMarkerOfAnotherMatchIsNotReported() throws Exception {
        // The marker now belongs to match 2002, while the pending match saved in setUp is still
        // 1001.
        observer.startObservingMatch(USER_ID, "2002", "9");
        observer.didStartMatch();

        AbortObserver.getEphemeralInstance(activity).checkForAbortedStates(activity);

        // Runs any work posted to the main looper first. The 200 ms wait returning null then shows
        // no request was sent, and the UNINTENTIONAL marker is gone anyway.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
        assertFalse(AbortSentinelFile.exists(activity, MatchAbortType.UNINTENTIONAL_ABORT));
    }

    private static WritableMap tournamentMap() {
        WritableMap tournament = Arguments.createMap();
        tournament.putInt("id", 9);
        tournament.putString("name", "Cup");
        tournament.putDouble("cash_fee", 0);
        tournament.putInt("z_fee", 0);
        tournament.putInt("max_players", 2);
        return tournament;
    }

    /**
     * Player id 5 with user id 77 is what puts /players/5 into the path the first test expects.
     */
    private static WritableMap matchMap() {
        WritableMap player = Arguments.createMap();
        player.putInt("id", 5);
        player.putInt("user_id", Integer.parseInt(USER_ID));
        WritableArray players = Arguments.createArray();
        players.pushMap(player);
        WritableMap match = Arguments.createMap();
        match.putInt("id", Integer.parseInt(MATCH_ID));
        match.putInt("num_players", 2);
        match.putArray("players", players);
        return match;
    }
}
