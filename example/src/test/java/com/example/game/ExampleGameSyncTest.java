package com.example.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanravo.LanravoSync;
import com.lanravo.LanravoTestHost;
import com.lanravo.UnitySyncDataWrapper;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.standin.SyncOpponent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A sync match the home UI joins: the sync bridge connects through the sync client (the stand-in
 * library), the match starts once the opponent's device takes its seat, the game and the opponent
 * exchange data, and the game's score report completes the match and reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameSyncTest {

    @Test
    public void aSyncMatchExchangesDataWithTheOpponentAndItsScoreCompletesIt() throws Exception {
        try (ExampleGameFlow flow = new ExampleGameFlow(3)) {
            flow.startGame();
            flow.press("Play");
            flow.runUntil(HomeActivity.class, 60, activity -> { });
            JsonObject match = flow.join("{\"id\":78,\"type\":\"head_to_head\",\"name\":\"Sync duel\",\"description\":\"Live\","
                    + "\"cash_fee\":0,\"z_fee\":0,\"max_players\":2,\"synchronous\":true,\"prizes\":[],\"custom_prizes\":[],\"rules\":[]}");
            String syncMatch = match.get("matchmaker_match_id").getAsString();
            String opponent = null;
            for (JsonElement player : match.getAsJsonArray("players")) {
                if (!flow.userId().equals(player.getAsJsonObject().get("user_id").getAsString())) {
                    opponent = player.getAsJsonObject().get("id").getAsString();
                }
            }

            // The other device takes its seat: the match starts and the SDK starts the game.
            assertTrue(SyncOpponent.join(syncMatch, opponent, 2));
            Activity game = flow.runUntil(ExampleGameActivity.class, 30, activity -> { });
            assertTrue("reached " + ExampleGameFlow.signature(game), game instanceof ExampleGameActivity);

            Delegate delegate = new Delegate();
            LanravoSync.registerSyncDelegate(delegate, game);
            LanravoSync.sendData("move".getBytes());
            assertArrayEquals("move".getBytes(), SyncOpponent.receive(syncMatch, opponent));
            SyncOpponent.send(syncMatch, opponent, "jump".getBytes());
            LanravoTestHost.await(() -> delegate.received.contains("jump"));

            // A Unity game's delegate gets the data wrapped.
            UnityDelegate unity = new UnityDelegate();
            LanravoSync.registerSyncDelegate(unity, game);
            SyncOpponent.send(syncMatch, opponent, "duck".getBytes());
            LanravoTestHost.await(() -> unity.received.contains("wrapped duck"));

            assertEquals(2, LanravoSync.getConnectedPlayerCount());
            double serverTime = LanravoSync.getServerTime();
            LanravoTestHost.await(() -> LanravoSync.getServerTime() > serverTime);
            assertEquals(30000, LanravoSync.getTimeLeftForReconnection(LanravoSync.getCurrentPlayerId()));
            assertThrows(IllegalArgumentException.class, () -> LanravoSync.sendData(new byte[32 * 1024 + 1]));
            assertNull(SyncOpponent.receive(syncMatch, opponent));

            // Reporting the score completes the match; the completion lets the report go to the server.
            assertFalse(LanravoSync.isMatchCompleted());
            flow.press("Tap");
            flow.press("Report score");
            String matchId = match.get("id").getAsString();
            LanravoTestHost.runUntil("the stored score", () -> storedScore(flow, matchId) != null);
            assertTrue(LanravoSync.isMatchCompleted());
            assertEquals(1, storedScore(flow, matchId).getAsInt());
        }
    }

    /** The player's score as the server has it, or null while it has none. */
    private static JsonElement storedScore(ExampleGameFlow flow, String matchId) {
        try {
            JsonObject match = flow.call("GET", "/v1/users/" + flow.userId() + "/matches/" + matchId, null).getAsJsonObject();
            for (JsonElement player : match.getAsJsonArray("players")) {
                if (flow.userId().equals(player.getAsJsonObject().get("user_id").getAsString())) {
                    return player.getAsJsonObject().get("score");
                }
            }
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static class Delegate implements LanravoSync.SyncDelegate {
        final List<String> received = new CopyOnWriteArrayList<>();

        @Override
        public void onDidReceiveData(byte[] data) {
            received.add(new String(data));
        }

        @Override
        public void onCurrentPlayerHasLeftMatch() {
        }

        @Override
        public void onCurrentPlayerHasLostConnection() {
        }

        @Override
        public void onCurrentPlayerHasReconnected() {
        }

        @Override
        public void onMatchCompleted() {
        }

        @Override
        public void onOpponentHasLeftMatch(long opponentPlayerId) {
        }

        @Override
        public void onOpponentHasLostConnection(long opponentPlayerId) {
        }

        @Override
        public void onOpponentHasReconnected(long opponentPlayerId) {
        }
    }

    private static class UnityDelegate extends Delegate implements LanravoSync.UnitySyncDelegate {
        @Override
        public void onDidReceiveData(UnitySyncDataWrapper data) {
            received.add("wrapped " + new String(data.data));
        }
    }
}
