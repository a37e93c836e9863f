package com.lanravo.react;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK's home screen as a game does: the game's manifest data (game id, game activity,
 * a server URL on this machine), a fresh Dagger graph, HomeActivity with its React host.
 */
public final class ReactHomeHelper {
    public static final String GAME_ACTIVITY = ExampleGameActivity.class.getName();

    /** The game's own activity, which the SDK starts for a match. */
    public static class ExampleGameActivity extends Activity { }

    private static final String[] SINGLETONS = {
            "com.lanravo.LanravoApplicationDelegate", "com.lanravo.LanravoControlCenter",
            "com.lanravo.storage.LanravoPreferences", "com.lanravo.storage.LanravoUserPreferences",
            "com.lanravo.db.LanravoDBHelper", "com.lanravo.sso.AccountAuthController",
            "com.lanravo.sso.LanravoAccount.LanravoAccountManager", "com.lanravo.api.ApiCommon",
            "com.lanravo.util.AbortObserver",
    };

    private ReactHomeHelper() { }

    /** A local server that answers every SDK request with an empty JSON object. */
    public static MockWebServer startServer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{}");
            }
        });
        server.start();
        return server;
    }

    public static HomeActivity startHome(MockWebServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("lanravo_game_id", "1");
        metaData.putString("lanravo_game_activity", GAME_ACTIVITY);
        metaData.putString("lanravo_server_url", server.url("").toString().replaceAll("/$", ""));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;

        // The SDK's singletons are process-wide: drop the ones an earlier test built on its own
        // application and server.
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    public static ReactContext reactContext() {
        return LanravoApplicationDelegate.getReactController().getReactInstanceManager().getCurrentReactContext();
    }

    public static List<DeviceEventManagerModule.SentEvent> eventsSince(int count) {
        List<DeviceEventManagerModule.SentEvent> events = DeviceEventManagerModule.getSentEvents();
        return events.subList(count, events.size());
    }
}
