/*
 * Checks what passControlToPublisherForJoin does with the tournament and match maps the home UI
 * sends, which join builds. The first test expects the current tournament and match to be set, the
 * game activity started with START_MATCH and the parcelled match, and the home finishing. The
 * second test plays one match, reports its score under another match id, joins again, and expects
 * the unintentional-abort marker file. tearDown clears the process-wide current match and pending
 * score match, so the next test starts without one.
 */
package com.lanravo.react.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.LanravoControlCenter;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.User;
import com.lanravo.react.ReactHomeHelper;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.AbortSentinelFile;

import java.math.BigDecimal;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Joining a match from the home UI hands control to the game. */
@RunWith(RobolectricTestRunner.class)
public class ReactVersusManagerModuleTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = ReactHomeHelper.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // The match is process-wide: end it for the tests that follow.
        LanravoContext.clearCurrentMatch();
        LanravoApplicationDelegate.getReportScoreUtils().clearPendingMatch();
        server.shutdown();
    }

    @Test
    public void joiningSetsTheCurrentMatchAndStartsTheGame() throws Exception {
        HomeActivity home = ReactHomeHelper.startHome(server);
        User user = new User();
        user.setId("501");
        // A user with an id is stored first, so the join runs for a signed-in user.
        LanravoUserPreferences.instance(home).updateUser(user);
        ShadowActivity shadowHome = shadowOf(home);
        // Draining the started-activity queue leaves only what the join starts, so the next read
        // below is the game's intent.
        while (shadowHome.getNextStartedActivity() != null) {
            // drop what the home screen started before the join
        }

        join(9001);
        // Idling the main looper finishes any main-thread work the join posted before the checks
        // run.
        shadowOf(Looper.getMainLooper()).idle();

        // The ids arrive as doubles (77 and 9001) and read back as the strings "77" and "9001",
        // without a decimal part.
        assertEquals("77", LanravoContext.getCurrentTournament().getId());
        assertEquals("9001", LanravoContext.getCurrentMatch().getId());
        Intent started = shadowHome.getNextStartedActivity();
        assertEquals(ReactHomeHelper.GAME_ACTIVITY, started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("com.lanravo.sdk.START_MATCH", false));
        assertEquals("9001", ((Match) started.getParcelableExtra("com.lanravo.sdk.MATCH_DATA")).getId());
        // The home finishes once the game starts, and no second activity start follows it.
        assertTrue(home.isFinishing());
        assertNull(shadowHome.getNextStartedActivity());
    }

    @Test
    public void aMatchAfterAWrongIdExitGetsItsCrashMarker() throws Exception {
        // The process's lifecycle, whose catch-up on addObserver writes the crash marker.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        HomeActivity home = ReactHomeHelper.startHome(server);
        User user = new User();
        user.setId("501");
        LanravoUserPreferences.instance(home).updateUser(user);
        // Started as LoadingActivity starts the SDK, whose match state the game's exit clears.
        LanravoControlCenter.get().inject(LanravoApplicationDelegate.getComponent(), LanravoControlCenter.get());
        join(9001);
        shadowOf(Looper.getMainLooper()).idle();
        // The score is reported under id 9999, not the joined 9001; this is the wrong-id exit the
        // test is named for.
        Lanravo.displayTournamentResultsWithScore(home, BigDecimal.ONE, "9999");
        shadowOf(Looper.getMainLooper()).idle();

        // The second join comes after that exit; the marker must then exist with type
        // UNINTENTIONAL_ABORT.
        join(9002);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AbortSentinelFile.exists(home, AbortSentinelFile.MatchAbortType.UNINTENTIONAL_ABORT));
    }

    /** The home UI's join of a free two-player match with this id. */
    private static void join(double matchId) {
        // The tournament costs no cash (cash_fee 0), has a z_fee of 10 and two players; prizes,
        // custom prizes and rules are present as empty arrays.
        WritableMap tournament = Arguments.createMap();
        tournament.putDouble("id", 77);
        tournament.putString("type", "head_to_head");
        tournament.putString("name", "Practice duel");
        tournament.putString("description", "Two players, best score wins");
        tournament.putDouble("cash_fee", 0);
        tournament.putInt("z_fee", 10);
        tournament.putInt("max_players", 2);
        tournament.putArray("prizes", Arguments.createArray());
        tournament.putArray("custom_prizes", Arguments.createArray());
        tournament.putArray("rules", Arguments.createArray());
        WritableMap match = Arguments.createMap();
        match.putDouble("id", matchId);
        match.putString("random_number_strategy", "MERSENNE");
        // tournament_id is the same 77 as the tournament map's id, which ties the match to it.
        match.putDouble("tournament_id", 77);

        // The module comes from the React context ReactHomeHelper holds, so each test starts the
        // home before calling join.
        ReactHomeHelper.reactContext().getNativeModule(ReactVersusManagerModule.class)
                .passControlToPublisherForJoin(tournament, match);
    }
}
