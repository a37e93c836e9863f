/*
 * Each check starts the game in a match with the player PATCH already answered and calls one of
 * Lanravo's reporting methods. It then inspects the recorded PATCH, where the game was sent, and
 * whether the match is still in progress. The expected idempotency keys end in the score and the
 * state, with ABORT in place of the score for aborted matches. Analytics events are read from a
 * recorded list, counting only those after a mark taken just before the call.
 */
package com.lanravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.progression.cache.ProgressionManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The game reports the result of its match (PATCH of its player in the match) and
 * goes back to the Lanravo menus, and the match ends on the SDK side.
 */
@RunWith(RobolectricTestRunner.class)
public class LanravoScoreReportTest {
    private static final String PLAYER_PATH = "/v1/users/" + GameHarness.USER_ID + "/matches/"
            + GameHarness.MATCH_ID + "/players/" + GameHarness.PLAYER_ID;
    /**
     * The server's answer to the PATCH: the match is finished, with the player in first position
     * at 1234.
     */
    private static final String RESULT = "{\"id\":\"" + GameHarness.MATCH_ID + "\",\"state\":\"FINISHED\","
            + "\"players\":[{\"id\":\"" + GameHarness.PLAYER_ID + "\",\"score\":1234,\"position\":1}]}";

    private static GameHarness startInMatch() throws Exception {
        GameHarness harness = GameHarness.start();
        // Answered before joining, so every report made afterwards gets this result unless another
        // answer is set later.
        harness.answer("PATCH", PLAYER_PATH, 200, RESULT);
        GameHarness.joinTwoPlayerMatch(false);
        return harness;
    }

    /** The one PATCH of the player's result: its idempotency key and its body. */
    private static JSONObject reportedPatch(GameHarness harness, String transactionId) throws Exception {
        List<RecordedRequest> patches = harness.awaitRequests("PATCH", PLAYER_PATH, 1);
        assertEquals(1, patches.size());
        // The key travels as the transactionId query parameter, so the whole path must match
        // exactly.
        assertEquals(PLAYER_PATH + "?transactionId=" + transactionId, patches.get(0).getPath());
        return new JSONObject(patches.get(0).getBody().readUtf8());
    }

    /** The game was sent to the home screen with this plow type, and no further activity. */
    private static void assertWentHome(GameHarness harness, int plowType) {
        ShadowActivity.IntentForResult home = shadowOf(harness.game).getNextStartedActivityForResult();
        assertEquals(HomeActivity.class.getName(), home.intent.getComponent().getClassName());
        // Started for a result with START_LANRAVO_CODE. plow_type reads 0 when the extra is
        // missing, so a missing extra fails the check.
        assertEquals(Lanravo.START_LANRAVO_CODE, home.requestCode);
        assertEquals(plowType, home.intent.getIntExtra("plow_type", 0));
        // Any second started activity would be non-null here, so the game must be sent home
        // exactly once.
        assertNull(shadowOf(harness.game).getNextStartedActivityForResult());
    }

    private static List<AnalyticsEvent> eventsSince(int mark, String type) {
        List<AnalyticsEvent> events = new ArrayList<>();
        List<AnalyticsEvent> all = AnalyticsClient.getRecordedEvents();
        // Events recorded before the mark are skipped, so only those from the call being checked
        // are counted.
        for (AnalyticsEvent event : all.subList(mark, all.size())) {
            if (event.getEventType().equals(type)) {
                events.add(event);
            }
        }
        return events;
    }

    @Test
    public void reportedScoreFinishesTheMatchAndReturnsToTheResults() throws Exception {
        try (GameHarness harness = startInMatch()) {
            Lanravo.displayTournamentResultsWithScore(harness.game, new BigDecimal(1234), GameHarness.MATCH_ID);

            // Score 1234 and state FINISHED in the key.
            JSONObject patch = reportedPatch(harness, "SUBMIT-7001-501-1234-FINISHED");
            assertEquals("FINISHED", patch.getString("state"));
            assertEquals(1234, patch.getInt("score"));
            assertEquals("mm-9", patch.getString("matchmaker_match_id"));
            // A normal match sends no bot_score field, but the match's matchmaker id goes along.
            assertFalse(patch.has("bot_score"));
            assertWentHome(harness, 123);
            assertFalse(Lanravo.isMatchInProgress());
            // The match info is dropped together with the match, while the server's answer is
            // still stored after that.
            assertNull(Lanravo.getMatchInfo(harness.game));
            // The server's answer is kept as the last reported match.
            LanravoTestHost.await(() -> LanravoControlCenter.get().isLastReportedMatch(GameHarness.MATCH_ID));
        }
    }

    @Test
    public void aWrongMatchIdReportsNothingAndEndsTheMatch() throws Exception {
        try (GameHarness harness = startInMatch()) {
            // A wrong match id sends no PATCH, yet it still ends the match and goes home with the
            // same plow type.
            Lanravo.displayTournamentResultsWithScore(harness.game, new BigDecimal(1234), "9999");

            assertWentHome(harness, 123);
            assertFalse(Lanravo.isMatchInProgress());
            // Sleeps before checking, so a late PATCH would still be caught.
            Thread.sleep(300);
            assertTrue(harness.requests("PATCH", PLAYER_PATH).isEmpty());
        }
    }

    @Test
    public void abortedMatchIsPatchedAborted() throws Exception {
        try (GameHarness harness = startInMatch()) {
            Lanravo.abortMatch(harness.game);

            JSONObject patch = reportedPatch(harness, "SUBMIT-7001-501-ABORT-ABORTED");
            assertEquals("ABORTED", patch.getString("state"));
            assertEquals("INTENTIONAL", patch.getString("abort_state"));
            // An abort sends no score, only the state and an abort_state of INTENTIONAL.
            assertFalse(patch.has("score"));
            assertWentHome(harness, 123);
            assertFalse(Lanravo.isMatchInProgress());
        }
    }

    @Test
    public void botMatchResultCarriesTheBotScore() throws Exception {
        try (GameHarness harness = startInMatch()) {
            // The player's score comes first and the bot's second; the key uses the player's 900.
            Lanravo.reportScoreForBotMatch(harness.game, new BigDecimal(900), new BigDecimal(850), GameHarness.MATCH_ID);

            JSONObject patch = reportedPatch(harness, "SUBMIT-7001-501-900-FINISHED");
            assertEquals("FINISHED", patch.getString("state"));
            assertEquals(900, patch.getInt("score"));
            assertEquals(850, patch.getInt("bot_score"));
            assertWentHome(harness, 123);
            assertFalse(Lanravo.isMatchInProgress());
        }
        // A fresh harness is needed because the first report ended the match.
        try (GameHarness harness = startInMatch()) {
            Lanravo.abortBotMatch(harness.game, new BigDecimal(850), GameHarness.MATCH_ID);

            JSONObject patch = reportedPatch(harness, "SUBMIT-7001-501-ABORT-ABORTED");
            assertEquals("ABORTED", patch.getString("state"));
            // An aborted bot match still carries the bot's score.
            assertEquals(850, patch.getInt("bot_score"));
            assertWentHome(harness, 123);
        }
    }

    @Test
    public void submittedScoreCallsBackAndKeepsTheMatch() throws Exception {
        try (GameHarness harness = startInMatch()) {
            RecordingCallback callback = new RecordingCallback();
            // submitScore reports without leaving the game: the match stays in progress and no
            // activity is started.
            Lanravo.submitScore(harness.game, new BigDecimal(1234), GameHarness.MATCH_ID, callback);

            LanravoTestHost.await(() -> callback.successes == 1);
            assertNull(callback.failure);
            assertEquals("FINISHED", reportedPatch(harness, "SUBMIT-7001-501-1234-FINISHED").getString("state"));
            assertTrue(Lanravo.isMatchInProgress());
            assertNull(shadowOf(harness.game).getNextStartedActivityForResult());
        }
        try (GameHarness harness = startInMatch()) {
            // The 500 set here makes the PATCH fail; the callback gets a failure, no success, and
            // the match is kept.
            harness.answer("PATCH", PLAYER_PATH, 500, "{\"errors\":[]}");
            RecordingCallback callback = new RecordingCallback();
            Lanravo.submitScore(harness.game, new BigDecimal(1234), GameHarness.MATCH_ID, callback);

            LanravoTestHost.await(() -> callback.failure != null);
            assertEquals(0, callback.successes);
            assertTrue(Lanravo.isMatchInProgress());
        }
        try (GameHarness harness = startInMatch()) {
            RecordingCallback callback = new RecordingCallback();
            // A wrong id fails the callback before the call returns, ends the match and sends the
            // game home.
            Lanravo.submitScore(harness.game, new BigDecimal(1234), "9999", callback);

            assertEquals("Fatal: wrong match id, moving to results screen", callback.failure.getMessage());
            assertWentHome(harness, 123);
            assertFalse(Lanravo.isMatchInProgress());
        }
    }

    @Test
    public void returnToLanravoEndsOnlyTheMatchWhoseScoreWasSubmitted() throws Exception {
        try (GameHarness harness = startInMatch()) {
            RecordingCallback callback = new RecordingCallback();
            Lanravo.submitScore(harness.game, new BigDecimal(1234), GameHarness.MATCH_ID, callback);
            LanravoTestHost.await(() -> callback.successes == 1);

            // An id other than that of the submitted match returns false and leaves the match and
            // the screen as they are.
            assertFalse(Lanravo.returnToLanravo(harness.game, "9999"));
            assertTrue(Lanravo.isMatchInProgress());
            assertNull(shadowOf(harness.game).getNextStartedActivityForResult());

            assertTrue(Lanravo.returnToLanravo(harness.game, GameHarness.MATCH_ID));
            assertWentHome(harness, 123);
            assertFalse(Lanravo.isMatchInProgress());

            // Without a match the game just goes home, and progression is switched off.
            ProgressionManager.setEnabled(true);
            int mark = AnalyticsClient.getRecordedEvents().size();
            assertTrue(Lanravo.returnToLanravo(harness.game, GameHarness.MATCH_ID));
            // With no match the plow type is 111 instead of 123, and exactly one not-in-match
            // event is recorded.
            assertWentHome(harness, 111);
            assertFalse(ProgressionManager.isEnabled());
            assertEquals(1, eventsSince(mark, "RETURN_TO_LANRAVO_NOT_IN_MATCH").size());
        }
    }

    @Test
    public void replayRecordingEndsOnlyForTheLastReportedMatch() throws Exception {
        try (GameHarness harness = startInMatch()) {
            RecordingCallback callback = new RecordingCallback();
            Lanravo.submitScore(harness.game, new BigDecimal(1234), GameHarness.MATCH_ID, callback);
            LanravoTestHost.await(() -> callback.successes == 1);

            int mark = AnalyticsClient.getRecordedEvents().size();
            // Each call records one REPLAY_END_API_REQUEST event. The wrong id gives failure, the
            // reported match gives success, and after going home there is no replay.
            assertFalse(Lanravo.endReplayRecording("9999"));
            assertTrue(Lanravo.endReplayRecording(GameHarness.MATCH_ID));
            // Ends the match, so the third call finds no replay to end.
            Lanravo.returnToLanravo(harness.game, GameHarness.MATCH_ID);
            Lanravo.endReplayRecording(GameHarness.MATCH_ID);

            List<AnalyticsEvent> events = eventsSince(mark, "REPLAY_END_API_REQUEST");
            assertEquals(3, events.size());
            assertEquals("failure", events.get(0).getAttributes().get("result"));
            assertEquals("success", events.get(1).getAttributes().get("result"));
            assertEquals("no_replay", events.get(2).getAttributes().get("result"));
        }
    }

    /**
     * Counts successes rather than flagging them, so a repeated success call would show as 2.
     */
    private static final class RecordingCallback implements LanravoScoreCallback {
        int successes;
        Exception failure;

        @Override
        public void success() {
            successes++;
        }

        @Override
        public void failure(Exception error) {
            failure = error;
        }
    }
}
