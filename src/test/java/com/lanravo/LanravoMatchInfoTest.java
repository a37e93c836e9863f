/*
 * Checks the game-facing getters on Lanravo before a match, during one, and after the stored user
 * is gone. GameHarness starts signed in. joinTwoPlayerMatch and joinMatch put the SDK into a match
 * built from server-style JSON, and the getters then read that match back.
 */
package com.lanravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanravo.model.MatchInfo;
import com.lanravo.storage.LanravoPreferences;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the game reads about the signed-in player and the match in progress. */
@RunWith(RobolectricTestRunner.class)
public class LanravoMatchInfoTest {

    @Test
    public void playerDetailsComeFromTheSignedInUserAndTheMatch() throws Exception {
        try (GameHarness harness = GameHarness.start()) {
            assertEquals(GameHarness.USERNAME, Lanravo.currentUserDisplayName(harness.game));
            LanravoPlayer details = Lanravo.getPlayerDetails(harness.game);
            assertEquals(GameHarness.USER_ID, details.getUserId());
            assertEquals(GameHarness.USERNAME, details.getUserName());
            assertTrue(details.isCurrentPlayer());
            // Before a match the player's match id is an empty string, not null, while
            // Lanravo.player returns null.
            assertEquals("", details.getPlayerMatchId());
            assertNull(Lanravo.player(harness.game));

            GameHarness.joinTwoPlayerMatch(false);
            // After joining, both getters carry the harness's player id.
            assertEquals(GameHarness.PLAYER_ID, Lanravo.getPlayerDetails(harness.game).getPlayerMatchId());
            assertEquals(GameHarness.PLAYER_ID, Lanravo.player(harness.game).getId());

            // Signed out (logout clears the preferences): no user, and nothing fails.
            LanravoPreferences.instance(harness.game).clearPrefs();
            assertEquals("", Lanravo.currentUserDisplayName(harness.game));
            // Once the preferences are cleared, the display name becomes an empty string while the
            // user id becomes null.
            assertNull(Lanravo.getPlayerDetails(harness.game).getUserId());
        }
    }

    @Test
    public void matchInfoDescribesTheCurrentMatchOnceBuilt() throws Exception {
        try (GameHarness harness = GameHarness.start()) {
            assertFalse(Lanravo.isMatchInProgress());
            // With no match, no match info is built.
            assertNull(Lanravo.getMatchInfo(harness.game));

            GameHarness.joinTwoPlayerMatch(false);
            assertTrue(Lanravo.isMatchInProgress());
            assertFalse(Lanravo.isBotMatchInProgress());
            MatchInfo info = Lanravo.getMatchInfo(harness.game);
            assertEquals(GameHarness.MATCH_ID, info.getId());
            assertEquals("61", info.getTemplateId());
            assertEquals("Duel", info.getName());
            // joinTwoPlayerMatch(false) gives a non-cash match.
            assertFalse(info.isCash());
            assertEquals("hard", info.getLanravoDifficulty());
            // Players in numeric order of their match ids, the signed-in one marked.
            assertEquals(2, info.getPlayers().size());
            assertEquals(GameHarness.PLAYER_ID, info.getPlayers().get(0).getPlayerMatchId());
            assertTrue(info.getPlayers().get(0).isCurrentPlayer());
            assertEquals("bob", info.getPlayers().get(1).getUserName());
            assertFalse(info.getPlayers().get(1).isCurrentPlayer());
            // A second call returns the same instance, so the info is built once per match and
            // then kept.
            assertSame(info, Lanravo.getMatchInfo(harness.game));

            // The rules are read without a context; this match's template has two entries.
            Map<String, String> rules = Lanravo.getMatchRules();
            assertEquals(2, rules.size());
            assertEquals("5min", rules.get("round length"));

            // A synchronous match against the bot on a custom server.
            GameHarness.joinMatch("{\"id\":62,\"type\":\"SYNC\",\"name\":\"Bot\",\"description\":\"\",\"cash_fee\":0,"
                            + "\"z_fee\":0,\"max_players\":2,\"synchronous\":true}",
                    "{\"id\":7002,\"num_players\":2,\"custom_server_connection\":{\"is_bot_match\":true},"
                            + "\"players\":[{\"id\":503,\"user_id\":" + GameHarness.USER_ID + "}]}");
            // The second JSON sets is_bot_match under custom_server_connection, and once that
            // match is joined the bot check turns true.
            assertTrue(Lanravo.isBotMatchInProgress());
        }
    }
}
