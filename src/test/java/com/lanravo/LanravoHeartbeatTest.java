/*
 * Starts the game in a GameHarness with server settings given as key/value pairs, joins a
 * two-player match and feeds scores through Lanravo.updatePlayersCurrentScore. It then checks
 * which heartbeat POSTs the server recorded. Heartbeats go out in the background, so each check
 * either waits for a number of requests or sleeps briefly before asserting that none arrived.
 */
package com.lanravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanravo.activity.home.HomeActivity;

import java.math.BigDecimal;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The live score the game sends during a match, as often as the server's heartbeat.seconds
 * allows and only where heartbeat.status lets it.
 */
@RunWith(RobolectricTestRunner.class)
public class LanravoHeartbeatTest {
    /**
     * The heartbeat endpoint for the harness's user, match and player.
     */
    private static final String HEARTBEATS = "/v1/users/" + GameHarness.USER_ID + "/matches/"
            + GameHarness.MATCH_ID + "/players/" + GameHarness.PLAYER_ID + "/heartbeats";

    /** Starts with these server settings in a match, sends one heartbeat and says whether the server got it. */
    private static boolean heartbeatSent(boolean cashTournament, String... settings) throws Exception {
        try (GameHarness harness = GameHarness.start(settings)) {
            // Answered before joining, so a heartbeat sent at any point gets a 201.
            harness.answer("POST", HEARTBEATS, 201, "{}");
            GameHarness.joinTwoPlayerMatch(cashTournament);
            Lanravo.updatePlayersCurrentScore(harness.game, new BigDecimal(10));
            // Gives the background request time to reach the server; false means nothing arrived
            // within 300 ms.
            Thread.sleep(300);
            return !harness.requests("POST", HEARTBEATS).isEmpty();
        }
    }

    @Test
    public void heartbeatsArePostedAtMostOncePerInterval() throws Exception {
        try (GameHarness harness = GameHarness.start("heartbeat.status", "ALWAYS", "heartbeat.seconds", "1")) {
            harness.answer("POST", HEARTBEATS, 201, "{}");
            GameHarness.joinTwoPlayerMatch(false);

            // Two scores within one second: 300 is sent, and 310 is dropped because the interval
            // has not passed.
            Lanravo.updatePlayersCurrentScore(harness.game, new BigDecimal(300));
            Lanravo.updatePlayersCurrentScore(harness.game, new BigDecimal(310));
            // Just over the one-second interval, so the next score is allowed through.
            Thread.sleep(1100);
            // The overload that takes a match id behaves like the plain one when given the current
            // match.
            Lanravo.updatePlayersCurrentScore(harness.game, new BigDecimal(320), GameHarness.MATCH_ID);

            List<RecordedRequest> beats = harness.awaitRequests("POST", HEARTBEATS, 2);
            // Waits after the two heartbeats have arrived to be sure no third one follows.
            Thread.sleep(200);
            assertEquals(2, harness.requests("POST", HEARTBEATS).size());
            JSONObject first = new JSONObject(beats.get(0).getBody().readUtf8());
            JSONObject second = new JSONObject(beats.get(1).getBody().readUtf8());
            assertEquals(300, first.getInt("score"));
            assertFalse(first.getString("reported_at").isEmpty());
            assertEquals(320, second.getInt("score"));
        }
    }

    @Test
    public void heartbeatStatusDecidesWhereHeartbeatsGo() throws Exception {
        // The default status "CASH": cash tournaments only.
        assertFalse(heartbeatSent(false));
        assertTrue(heartbeatSent(true));
        // OFF blocks heartbeats even in a cash tournament, and ALWAYS sends them in any match.
        assertFalse(heartbeatSent(true, "heartbeat.status", "OFF"));
        assertTrue(heartbeatSent(false, "heartbeat.status", "ALWAYS"));
    }

    @Test
    public void heartbeatForAnotherMatchEndsTheMatchInstead() throws Exception {
        try (GameHarness harness = GameHarness.start("heartbeat.status", "ALWAYS")) {
            GameHarness.joinTwoPlayerMatch(false);

            // A match id other than the current one ends the match and sends the game home instead
            // of posting a heartbeat.
            Lanravo.updatePlayersCurrentScore(harness.game, new BigDecimal(300), "9999");

            assertEquals(HomeActivity.class.getName(),
                    shadowOf(harness.game).getNextStartedActivity().getComponent().getClassName());
            assertFalse(Lanravo.isMatchInProgress());
            Thread.sleep(300);
            assertTrue(harness.requests("POST", HEARTBEATS).isEmpty());
        }
    }
}
