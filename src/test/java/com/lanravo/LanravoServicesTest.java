/*
 * Calls the SDK's public static entry points on Lanravo against a started GameHarness and checks
 * where their effects land: recorded analytics events, an HTTP request the harness answers, and
 * values read back from LanravoPreferences. Each test opens its own harness in try-with-resources,
 * so the harness is closed even when an assertion fails. Analytics events collect in a list that
 * outlives a single test, so the checks count only the events added after a mark taken at the
 * start of the test.
 */
package com.lanravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.storage.LanravoPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The publisher's analytics metadata, the push token, the cross-platform
 * settings of Unity games and the SDK version.
 */
@RunWith(RobolectricTestRunner.class)
public class LanravoServicesTest {

    /**
     * Returns a view of the recorded events from index mark to the end of the list. mark must not
     * exceed the current size, which holds when it was read from the same list's size earlier in
     * the test and nothing has removed events since.
     */
    private static List<AnalyticsEvent> eventsSince(int mark) {
        List<AnalyticsEvent> all = AnalyticsClient.getRecordedEvents();
        return all.subList(mark, all.size());
    }

    @Test
    public void publisherMetadataIsTrackedAsStringPairsWithTheSdkVersion() throws Exception {
        try (GameHarness harness = GameHarness.start()) {
            // Events recorded by earlier tests stay in the list, so everything before this index
            // is ignored.
            int mark = AnalyticsClient.getRecordedEvents().size();
            HashMap<Object, Object> metadata = new HashMap<>();
            // Twelve string pairs, two more than the ten the event keeps, as the count of "key"
            // attributes below shows; which ten survive is not checked.
            for (int i = 0; i < 12; i++) {
                metadata.put("key" + i, "value" + i);
            }
            // An Integer value; the first event leaves it out, so only string pairs reach the
            // attributes.
            metadata.put("level", 3);
            Lanravo.addMetadataForMatchInProgress(metadata, false);
            // A second call with a TreeMap yields no event: the two events counted below come from
            // the first call and the Unity call.
            Lanravo.addMetadataForMatchInProgress(new TreeMap<>(Map.of("ignored", "map")), false);
            // The Unity variant takes JSON text; its number 3 arrives as the attribute "3", so
            // values are turned into strings.
            Lanravo.addMetadataForUnityMatchInProgress("{\"level\":3,\"mode\":\"duel\"}", true);

            List<AnalyticsEvent> events = eventsSince(mark);
            assertEquals(2, events.size());
            Map<String, String> first = events.get(0).getAttributes();
            assertEquals(Lanravo.SKZ_PUBLISHER_ANALYTICS_EVENT, events.get(0).getEventType());
            assertEquals(10, first.keySet().stream().filter(key -> key.startsWith("key")).count());
            assertFalse(first.containsKey("level"));
            assertEquals("28.0.17", Lanravo.SDKVersionShort());
            assertEquals(Lanravo.SDKVersionShort(), first.get("sdkVersion"));
            Map<String, String> unity = events.get(1).getAttributes();
            assertEquals("3", unity.get("level"));
            assertEquals("duel", unity.get("mode"));
        }
    }

    @Test
    public void pushTokenIsRegisteredForTheSignedInUser() throws Exception {
        String tokens = "/v1/users/" + GameHarness.USER_ID + "/notification_tokens";
        try (GameHarness harness = GameHarness.start()) {
            // Queues a 201 reply for the harness user's token endpoint; the request itself goes
            // out only once the push service runs.
            harness.answer("POST", tokens, 201, "{\"id\":\"31\",\"token\":\"tok-1\",\"created_at\":\"2026-01-01T00:00:00Z\"}");

            Lanravo.registerPushToken(harness.game, "tok-1");

            // registerPushToken does not post by itself: it starts PushRegistrationService, and
            // Robolectric records that start instead of running the service.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(PushRegistrationService.class.getName(), started.getComponent().getClassName());
            // Creating the service from the recorded intent and delivering one start command makes
            // it send the POST that awaitRequests then waits for.
            Robolectric.buildService(PushRegistrationService.class, started).create().startCommand(0, 1);
            JSONObject body = new JSONObject(harness.awaitRequests("POST", tokens, 1).get(0).getBody().readUtf8());
            assertEquals("tok-1", body.getString("token"));
        }
    }

    @Test
    public void unityGamesSetTheirGameIdEnvironmentAndOrientation() throws Exception {
        try (GameHarness harness = GameHarness.start()) {
            // A Unity game whose manifest names neither a game id nor a server.
            Bundle metaData = shadowOf(harness.game.getPackageManager())
                    .getInternalMutablePackageInfo(harness.game.getPackageName()).applicationInfo.metaData;
            // With the Unity flag on and the game id and server removed from the manifest, the
            // stored values checked below can only come from the setters called next.
            metaData.putString("lanravo_is_unity", "true");
            metaData.remove("lanravo_game_id");
            metaData.remove("lanravo_server_url");

            Lanravo.setCrossplatformGameId(harness.game, "77");
            // The environment flag "true" leads to the production server URL, as the assertion on
            // getServerUrl shows.
            Lanravo.setCrossplatformGameEnvironment(harness.game, "true");
            Lanravo.setCrossplatformGameOrientation(harness.game, "landscape");
            // An unrecognised orientation is refused, so the stored value stays "landscape" from
            // the call before.
            Lanravo.setCrossplatformGameOrientation(harness.game, "sideways");

            LanravoPreferences preferences = LanravoPreferences.instance(harness.game);
            assertEquals("77", preferences.getGameId());
            assertEquals(LanravoPreferences.LANRAVO_PRODUCTION_URL, preferences.getServerUrl());
            // The game URL is derived from the id just set, with 77 placed in front of the host.
            assertEquals("https://77.ts.platform.example", preferences.getLanravoGameUrl());
            assertEquals("landscape", preferences.getGamePresentationOrientation());
            // Only the Unity test app may switch servers.
            assertThrows(IllegalStateException.class, () -> Lanravo.setServerUrl(harness.game, "Staging"));
        }
    }
}
