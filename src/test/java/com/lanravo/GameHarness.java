package com.lanravo;

import org.robolectric.RuntimeEnvironment;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.Tournament;
import com.lanravo.util.LanravoBaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * A game as the SDK meets it: its activity (a LanravoActivity subclass named in the manifest
 * meta-data, backup off), a signed-in user with an OAuth grant in the preferences, the SDK started the way
 * LoadingActivity starts it (LanravoControlCenter.create + initialize), and a local MockWebServer as
 * the SDK's server (manifest meta-data lanravo_server_url). The process-wide singletons are reset
 * first, so each test starts from a fresh process state.
 */
final class GameHarness implements AutoCloseable {
    static final String USER_ID = "1001";
    static final String USERNAME = "ada";
    static final String MATCH_ID = "7001";
    static final String PLAYER_ID = "501";

    /** The game's activity; the SDK accepts any com.lanravo.* subclass of an activity. */
    public static class ExampleGameActivity extends LanravoBaseActivity {
    }

    final MockWebServer server = new MockWebServer();
    private final LanravoTestHost.Routes routes = new LanravoTestHost.Routes();
    final List<RecordedRequest> requests = routes.requests;
    ExampleGameActivity game;

    /** Starts the server, the signed-in user and the SDK; settings are the server's key/value pairs. */
    static GameHarness start(String... settings) throws Exception {
        GameHarness harness = new GameHarness();
        harness.boot(settings);
        return harness;
    }

    private void boot(String... settings) throws Exception {
        LanravoTestHost.resetSingletons();
        JSONArray cells = new JSONArray();
        for (int i = 0; i < settings.length; i += 2) {
            cells.put(new JSONObject().put("key", settings[i]).put("value", settings[i + 1]));
        }
        answer("GET", "/v1/settings", 200, cells.toString());
        server.setDispatcher(routes);
        server.start();

        android.app.Application app = RuntimeEnvironment.getApplication();
        LanravoTestHost.setMetaData(LanravoTestHost.urlOf(server), LanravoTestHost.GAME_ID, ExampleGameActivity.class.getName());

        // Signed in: the user and the grant are stored the way the login stores them.
        LanravoTestHost.signIn(app, "{\"id\":\"" + USER_ID + "\",\"username\":\"" + USERNAME + "\"}",
                LanravoTestHost.grant("token-1", "refresh-1"));

        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        final boolean[] ready = new boolean[1];
        LanravoControlCenter.create(game);
        LanravoControlCenter.get().initialize(game, new LanravoControlCenter.InitializationListener() {
            @Override
            public void onSuccess() {
                ready[0] = true;
            }

            @Override
            public void onError(String errorMessage, com.lanravo.util.LanravoConstants.AppDisabledMode mode) {
                throw new AssertionError("SDK start failed: " + errorMessage + " " + mode);
            }
        });
        LanravoTestHost.await(() -> ready[0]);
        requests.clear();
    }

    /** The server answers METHOD path (without query) with this status and JSON body. */
    void answer(String method, String path, int status, String json) {
        routes.answer(method + " " + path, status, json);
    }

    /**
     * Sets the current match as ReactVersusManagerModule does when the player joins: the tournament
     * and match maps from the home UI, through Tournament/Match.createFromReadableMap.
     */
    static void joinMatch(String tournamentJson, String matchJson) throws JSONException {
        LanravoContext.setCurrentMatch(Tournament.createFromReadableMap(toMap(new JSONObject(tournamentJson))),
                Match.createFromReadableMap(toMap(new JSONObject(matchJson))));
    }

    /** A free tournament ("cash" makes it a cash one) and a match of the signed-in user and one opponent. */
    static void joinTwoPlayerMatch(boolean cash) throws JSONException {
        joinMatch("{\"id\":61,\"type\":\"HEAD_TO_HEAD\",\"name\":\"Duel\",\"description\":\"Best score wins\","
                        + "\"cash_fee\":" + (cash ? "1.5" : "0") + ",\"z_fee\":10,\"max_players\":2,\"rules\":[]}",
                "{\"id\":" + MATCH_ID + ",\"name\":\"Duel\",\"num_players\":2,\"matchmaker_match_id\":\"mm-9\","
                        + "\"rules\":[{\"name\":\"lanravo_difficulty\",\"value\":\"hard\"},{\"name\":\"round length\",\"value\":\"5min\"}],"
                        + "\"players\":[{\"id\":" + PLAYER_ID + ",\"user_id\":" + USER_ID + ",\"name\":\"" + USERNAME + "\"},"
                        + "{\"id\":502,\"user_id\":1002,\"name\":\"bob\"}]}");
    }

    private static ReadableMap toMap(JSONObject json) throws JSONException {
        WritableNativeMap map = new WritableNativeMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value == JSONObject.NULL) {
                map.putNull(key);
            } else if (value instanceof JSONObject) {
                map.putMap(key, toMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, toArray((JSONArray) value));
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    private static ReadableArray toArray(JSONArray json) throws JSONException {
        WritableNativeArray array = new WritableNativeArray();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(toMap((JSONObject) value));
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else {
                array.pushString(value.toString());
            }
        }
        return array;
    }

    /** The recorded requests with this method and path (without query), in order. */
    List<RecordedRequest> requests(String method, String path) {
        List<RecordedRequest> found = new ArrayList<>();
        for (RecordedRequest request : requests) {
            if (request.getMethod().equals(method) && LanravoTestHost.Routes.pathOf(request).equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    /** Waits until the server has seen this many requests of METHOD path. */
    List<RecordedRequest> awaitRequests(String method, String path, int count) throws InterruptedException {
        LanravoTestHost.await(() -> requests(method, path).size() >= count);
        return requests(method, path);
    }

    /** Lets the answers still on their way land (on the main looper) before the server goes. */
    @Override
    public void close() throws IOException {
        try {
            for (int i = 0; i < 20; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server.shutdown();
    }
}
