/*
 * Exercises LanravoProgression's season and user-data calls against a server, checking both the
 * parsed results and which requests reach the server. The progression managers are static and keep
 * their state for the whole process. The helpers therefore reach into them by reflection to reset
 * preferences, request counters and caches. Small recording classes collect the callbacks. Results
 * are awaited because the calls answer asynchronously, except where a cached answer or an
 * immediate refusal is expected.
 */
package com.lanravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanravo.progression.CurrentSeasonCallback;
import com.lanravo.progression.MultipleSeasonCallback;
import com.lanravo.progression.ProgressionCallback;
import com.lanravo.progression.ProgressionNamespace;
import com.lanravo.progression.ProgressionValue;
import com.lanravo.progression.Season;
import com.lanravo.progression.cache.ProgressionCache;
import com.lanravo.standin.StandInServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Seasons and the player's progression data, fetched from the server and cached. */
@RunWith(RobolectricTestRunner.class)
public class LanravoProgressionTest {
    private static final String PLAYER_DATA = "/v1/progression_user_data/PlayerData";
    /**
     * Two keys with different shapes: level carries a date and a game id in meta, while coins has
     * an empty date and empty meta.
     */
    private static final String USER_DATA = "{\"key_namespace\":\"PlayerData\",\"payload\":{"
            + "\"level\":{\"developer_value\":\"7\",\"developer_value_type\":\"integer\",\"date_updated\":\"2026-01-02T03:04:05.000Z\","
            + "\"display_name\":\"Level\",\"meta\":{\"game_ids\":[\"42\"]}},"
            + "\"coins\":{\"developer_value\":\"250\",\"developer_value_type\":\"integer\",\"date_updated\":\"\","
            + "\"display_name\":\"Coins\",\"meta\":{}}}}";

    /**
     * The game's progression managers live for the whole process; they are given this test's
     * process state (preferences, caches, request window) as a fresh process would have it.
     */
    private static GameHarness start() throws Exception {
        GameHarness harness = GameHarness.start();
        Object userData = staticValue(LanravoProgression.class, "userDataManager");
        // Left null so that no preferences from an earlier test are reused by the manager.
        setField(userData, "preferences", null);
        setField(userData, "userPreferences", null);
        Class<?> manager = userData.getClass();
        // Zeroing the count and the window start clears any request window left over from an
        // earlier test.
        LanravoTestHost.setStatic(manager, "requestCount", 0);
        LanravoTestHost.setStatic(manager, "windowStartMillis", 0L);
        ProgressionCache.clearCache();
        Object seasons = staticValue(LanravoProgression.class, "seasonManager");
        // Clearing the cached season and its time makes the next current-season call go to the
        // server.
        setField(seasons, "cachedSeason", null);
        setField(seasons, "cacheTime", null);
        return harness;
    }

    private static Object staticValue(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, and setAccessible
        // allows private fields to be read.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        // Looks the field up on the target's runtime class, so the field must be declared there
        // and not on a superclass.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** A season as the server sends it. */
    private static String season(String id, String name, int index) {
        // Every season starts in the past and ends far in the future, so each one is current by
        // its dates; only the id, name and index vary.
        return "{\"id\":\"" + id + "\",\"start_time\":\"2026-01-01T00:00:00.000Z\",\"end_time\":\"2099-01-01T00:00:00.000Z\","
                + "\"season_name\":\"" + name + "\",\"description\":\"Cold\",\"is_active\":true,"
                + "\"season_params\":[{\"name\":\"bonus\",\"value\":\"2x\"}],\"season_index\":" + index + "}";
    }

    @Test
    public void seasonsComeFromTheServerAndTheCurrentOneIsCached() throws Exception {
        // This test runs on its own server and new player rather than GameHarness, so it clears
        // the season cache itself below.
        StandInServer server = new StandInServer(0, null).start();
        try {
            LanravoTestHost.newPlayerOn(server.getUrl());
            Object seasons = staticValue(LanravoProgression.class, "seasonManager");
            setField(seasons, "cachedSeason", null);
            setField(seasons, "cacheTime", null);
            // The first argument places a season relative to the current one. The asserts below
            // show -2 and -1 coming back as previous seasons, 0 as current and 1 as next.
            server.putSeason(-2, season("s10", "Summer", 10));
            server.putSeason(-1, season("s11", "Autumn", 11));
            server.putSeason(0, season("s12", "Winter", 12));
            server.putSeason(1, season("s13", "Spring", 13));
            SeasonResult current = new SeasonResult();

            LanravoProgression.getCurrentSeason(current);
            // Waits until the asynchronous callback has stored a season.
            LanravoTestHost.runUntil(() -> current.season != null);
            assertEquals("s12", current.season.id);
            assertEquals("Winter", current.season.seasonName);
            assertEquals(12, current.season.seasonIndex);
            // season_params arrive as a list of name/value pairs and are read back as a map.
            assertEquals("2x", current.season.seasonParams.get("bonus"));
            // The current season is kept a while: a new one on the server isn't asked for yet.
            server.putSeason(0, season("s14", "Next winter", 14));
            SeasonResult again = new SeasonResult();
            LanravoProgression.getCurrentSeason(again);
            // The second answer comes from the cache at once, so no wait is needed, and it still
            // holds s12 rather than s14.
            assertEquals(current.season, again.season);

            SeasonResult next = new SeasonResult();
            SeasonResult previous = new SeasonResult();
            SeasonResult none = new SeasonResult();
            LanravoProgression.getNextSeasons(2, next);
            LanravoProgression.getPreviousSeasons(3, previous);
            LanravoProgression.getNextSeasons(0, none);
            LanravoTestHost.runUntil(() -> next.seasons != null && previous.seasons != null);
            // Two next seasons were asked for but only one exists past the current one. Three
            // previous seasons were asked for and two come back, oldest first.
            assertEquals(List.of("s13"), next.seasons.stream().map(s -> s.id).collect(Collectors.toList()));
            assertEquals(List.of("s10", "s11"), previous.seasons.stream().map(s -> s.id).collect(Collectors.toList()));
            // A count of 0 fails at once with this message, so it needs no wait.
            assertEquals("Invalid count for seasons request. Count must be >= 1.", none.failure);
        } finally {
            server.stop();
        }
    }

    @Test
    public void userDataIsCachedUntilTheGameUpdatesIt() throws Exception {
        try (GameHarness harness = start()) {
            // The GET returns the data and the PUT returns an empty 204.
            harness.answer("GET", PLAYER_DATA, 200, USER_DATA);
            harness.answer("PUT", PLAYER_DATA, 204, "");

            DataResult fetched = new DataResult();
            LanravoProgression.getUserData("PlayerData", List.of("level", "coins"), fetched);
            LanravoTestHost.await(() -> fetched.values != null);
            assertEquals("7", fetched.values.get("level").value);
            assertEquals("Level", fetched.values.get("level").displayName);
            assertEquals(List.of("42"), fetched.values.get("level").meta.gameIds);
            assertEquals("250", fetched.values.get("coins").value);
            // The requested keys go out as one comma-joined query parameter, in the order given.
            assertEquals("level,coins", harness.requests("GET", PLAYER_DATA).get(0).getRequestUrl().queryParameter("developer_keys"));

            DataResult cached = new DataResult();
            LanravoProgression.getUserData("PlayerData", List.of("level", "coins"), cached);
            assertEquals("7", cached.values.get("level").value);
            // Still only one GET, because the second read was answered from the cache.
            assertEquals(1, harness.requests("GET", PLAYER_DATA).size());

            DataResult updated = new DataResult();
            // The instance method takes the enum namespace, and the integer 8 is sent as the
            // string "8".
            new LanravoProgression().updateUserData(ProgressionNamespace.PlayerData, Map.of("level", 8), updated);
            LanravoTestHost.await(() -> updated.succeeded);
            // A successful update reports success with null values.
            assertNull(updated.values);
            assertEquals("{\"level\":\"8\"}", harness.requests("PUT", PLAYER_DATA).get(0).getBody().readUtf8());

            // The updated key is fetched again; the other stays cached.
            DataResult refetched = new DataResult();
            LanravoProgression.getUserData("PlayerData", List.of("level", "coins"), refetched);
            LanravoTestHost.await(() -> refetched.values != null);
            // The second GET asks only for the key that was updated.
            assertEquals("level", harness.requests("GET", PLAYER_DATA).get(1).getRequestUrl().queryParameter("developer_keys"));

            DataResult rejected = new DataResult();
            // The static overload takes a namespace by name. "Default" is refused, and the failure
            // is already set when the call returns.
            LanravoProgression.updateUserData("Default", Map.of("level", 9), rejected);
            assertTrue(rejected.failure != null);
        }
    }

    /**
     * Records whichever callback fired; each field stays null until its callback runs.
     */
    private static final class SeasonResult implements CurrentSeasonCallback, MultipleSeasonCallback {
        Season season;
        List<Season> seasons;
        String failure;

        @Override
        public void success(Season season) {
            this.season = season;
        }

        @Override
        public void success(List<Season> seasons) {
            this.seasons = seasons;
        }

        @Override
        public void failure(String error) {
            failure = error;
        }
    }

    /**
     * succeeded is kept alongside values because an update's success arrives with null values.
     */
    private static final class DataResult implements ProgressionCallback {
        Map<String, ProgressionValue> values;
        boolean succeeded;
        Exception failure;

        @Override
        public void success(Map<String, ProgressionValue> developerKeys) {
            values = developerKeys;
            succeeded = true;
        }

        @Override
        public void failure(Exception error) {
            failure = error;
        }
    }
}
