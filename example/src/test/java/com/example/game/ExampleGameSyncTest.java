package com.example.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanravo.Lanravo;
import com.lanravo.LanravoSync;
import com.lanravo.LanravoTestHost;
import com.lanravo.RecordingSyncDelegate;
import com.lanravo.UnitySyncDataWrapper;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.react.ReactHomeHelper;
import com.lanravo.standin.SyncOpponent;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A sync match the home UI joins: the sync bridge connects through the sync client (the stand-in
 * library), the match starts once the opponent's device takes its seat, the game and the opponent
 * exchange data, and the game's score report completes the match and reaches the server; the
 * opponent's report completes it there, and Home shows the results. The game is told of each change
 * of a seat's connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameSyncTest {

    private JsonObject match;
    private String syncMatch;
    private String opponent;
    private Activity game;
    /**
     * JUnit makes a new instance for each test, so each test's delegate starts with nothing
     * received.
     */
    private final RecordingSyncDelegate delegate = new RecordingSyncDelegate();

    @Test
    public void aSyncMatchExchangesDataWithTheOpponentAndEndsWithItsResultsOnHome() throws Exception {
        try (ExampleGameFlow flow = new ExampleGameFlow(3)) {
            startMatch(flow);
            LanravoSync.sendData("move".getBytes());
            assertArrayEquals("move".getBytes(), SyncOpponent.receive(syncMatch, opponent));
            SyncOpponent.send(syncMatch, opponent, "jump".getBytes());
            LanravoTestHost.await(() -> delegate.received.contains("jump"));

            // A Unity game's delegate gets the data wrapped.
            UnityDelegate unity = new UnityDelegate();
            LanravoSync.registerSyncDelegate(unity, game);
            SyncOpponent.send(syncMatch, opponent, "duck".getBytes());
            LanravoTestHost.await(() -> unity.received.contains("wrapped duck"));

            // Two connected players: this player and the opponent who took the seat in startMatch.
            assertEquals(2, LanravoSync.getConnectedPlayerCount());
            double serverTime = LanravoSync.getServerTime();
            // Server time must move on by itself, so it is read again until it passes the first
            // reading.
            LanravoTestHost.await(() -> LanravoSync.getServerTime() > serverTime);
            // With the link up, the whole reconnect time is left: 30000 ms.
            assertEquals(30000, LanravoSync.getTimeLeftForReconnection(LanravoSync.getCurrentPlayerId()));
            // One byte over 32 KiB (32 * 1024 = 32768) is refused before sending, so the opponent
            // receives nothing.
            assertThrows(IllegalArgumentException.class, () -> LanravoSync.sendData(new byte[32 * 1024 + 1]));
            assertNull(SyncOpponent.receive(syncMatch, opponent));

            // Reporting the score completes the match; the completion lets the report go to the server.
            assertFalse(LanravoSync.isMatchCompleted());
            flow.press("Tap");
            flow.press("Report score");
            String matchId = match.get("id").getAsString();
            // The report reaches the server only after the match completes, so the stored player
            // is polled until a score appears.
            LanravoTestHost.runUntil("the stored score", () -> storedPlayer(flow, matchId).has("score"));
            assertTrue(LanravoSync.isMatchCompleted());
            // One Tap, so the stored score is 1.
            assertEquals(1, storedPlayer(flow, matchId).get("score").getAsInt());

            // The opponent's device reports too: the match is completed, and Home shows its results.
            int sent = DeviceEventManagerModule.getSentEvents().size();
            assertTrue(flow.server.reportScore(matchId, opponent, "{\"score\":0}"));
            Activity home = flow.runUntil(HomeActivity.class, 30, activity -> { });
            assertTrue("reached " + ExampleGameFlow.signature(home), home instanceof HomeActivity);
            assertTrue(ReactHomeHelper.eventsSince(sent).stream().anyMatch(event -> event.name.equals("DisplayMatchResults")));
        }
    }

    @Test
    public void theGameIsToldOfEachConnectionChangeAndAPlayerOutOfReconnectTimeIsAborted() throws Exception {
        try (ExampleGameFlow flow = new ExampleGameFlow(3)) {
            startMatch(flow);

            SyncOpponent.loseConnection(syncMatch, opponent);
            LanravoTestHost.await(() -> delegate.received.contains("opponent lost " + opponent));
            assertTrue(SyncOpponent.join(syncMatch, opponent, 2));
            LanravoTestHost.await(() -> delegate.received.contains("opponent back " + opponent));
            SyncOpponent.leave(syncMatch, opponent);
            LanravoTestHost.await(() -> delegate.received.contains("opponent left " + opponent));

            SyncOpponent.setPlayerLink(false);
            LanravoTestHost.await(() -> delegate.received.contains("player lost"));
            SyncOpponent.setPlayerLink(true);
            LanravoTestHost.await(() -> delegate.received.contains("player back"));

            // The link drops for longer than the player's reconnect time (30 s by default): the player
            // leaves the match, the SDK marks the abort as a timeout, and the game's abort then stores
            // the player on the server as ABORTED with abort_state TIMEOUT.
            SyncOpponent.setPlayerLink(false);
            // Sleeps for the reconnect time left just after the link dropped, about 30000 ms. The
            // await then gives the SDK time to notice.
            Thread.sleep(LanravoSync.getTimeLeftForReconnection(LanravoSync.getCurrentPlayerId()));
            LanravoTestHost.await(() -> delegate.received.contains("player left"));
            // The timeout only sets the abort's reason; it is this abort that stores the player as
            // ABORTED.
            Lanravo.abortMatch(game);
            String matchId = match.get("id").getAsString();
            LanravoTestHost.runUntil("the abort", () -> storedPlayer(flow, matchId).has("abort_state"));
            JsonObject aborted = storedPlayer(flow, matchId);
            assertEquals("ABORTED", aborted.get("state").getAsString());
            assertEquals("TIMEOUT", aborted.get("abort_state").getAsString());
        }
    }

    /**
     * From Home, joins a new sync tournament as its UI does; the opponent's device takes its seat, the
     * game starts and registers its delegate.
     */
    private void startMatch(ExampleGameFlow flow) throws Exception {
        flow.startGame();
        flow.press("Play");
        flow.runUntil(HomeActivity.class, 60, activity -> { });
        // "synchronous": true makes it a sync match, whose join answer carries
        // matchmaker_match_id.
        match = flow.join("{\"type\":\"head_to_head\",\"name\":\"Sync duel\",\"description\":\"Live\","
                + "\"cash_fee\":0,\"z_fee\":0,\"max_players\":2,\"synchronous\":true,\"prizes\":[],\"custom_prizes\":[],\"rules\":[]}");
        syncMatch = match.get("matchmaker_match_id").getAsString();
        // The opponent is the player whose user_id is not this user's. Its player id, not its user
        // id, names its seat.
        for (JsonElement player : match.getAsJsonArray("players")) {
            if (!flow.userId().equals(player.getAsJsonObject().get("user_id").getAsString())) {
                opponent = player.getAsJsonObject().get("id").getAsString();
            }
        }
        // The seat is taken before the game is waited for, because the match starts only once it
        // is taken.
        assertTrue(SyncOpponent.join(syncMatch, opponent, 2));
        game = flow.runUntil(ExampleGameActivity.class, 30, activity -> { });
        assertTrue("reached " + ExampleGameFlow.signature(game), game instanceof ExampleGameActivity);
        // Registered only after the game shows, because the delegate is tied to the game's
        // activity.
        LanravoSync.registerSyncDelegate(delegate, game);
    }

    /** The player as the server has it. */
    private static JsonObject storedPlayer(ExampleGameFlow flow, String matchId) {
        // Each call reads the server afresh, so this can be polled.
        try {
            JsonObject match = flow.call("GET", "/v1/users/" + flow.userId() + "/matches/" + matchId, null).getAsJsonObject();
            for (JsonElement player : match.getAsJsonArray("players")) {
                if (flow.userId().equals(player.getAsJsonObject().get("user_id").getAsString())) {
                    return player.getAsJsonObject();
                }
            }
            throw new AssertionError("no player in " + match);
        } catch (IOException e) {
            // Made unchecked so it can be thrown from the polling lambdas.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The "wrapped " prefix tells this delegate's entries apart from the plain delegate's.
     */
    private static class UnityDelegate extends RecordingSyncDelegate implements LanravoSync.UnitySyncDelegate {
        @Override
        public void onDidReceiveData(UnitySyncDataWrapper data) {
            received.add("wrapped " + new String(data.data));
        }
    }
}
