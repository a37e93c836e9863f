package com.lanravo.react;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.LanravoTestHost;
import com.lanravo.activity.home.HomeActivity;

import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;

/**
 * Starts the SDK's home screen as a game does: the game's manifest data (game id, game activity,
 * a server URL on this machine), a fresh Dagger graph, HomeActivity with its React host.
 */
public final class ReactHomeHelper {
    /**
     * Given in the manifest data as the game's activity class name.
     */
    public static final String GAME_ACTIVITY = ExampleGameActivity.class.getName();

    /** The game's own activity, which the SDK starts for a match. */
    public static class ExampleGameActivity extends Activity { }

    private ReactHomeHelper() { }

    /** A local server that answers every SDK request with an empty JSON object. */
    public static MockWebServer startServer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request gets "{}", so the SDK has to start on empty answers.
                return new MockResponse().setBody("{}");
            }
        });
        server.start();
        return server;
    }

    public static HomeActivity startHome(MockWebServer server) throws Exception {
        // Set before the singletons are reset and the activity is built, so everything built from
        // here on sees this server and game.
        LanravoTestHost.setMetaData(LanravoTestHost.urlOf(server), "1", GAME_ACTIVITY);
        // The SDK's singletons are process-wide: drop the ones an earlier test built on its own
        // application and server.
        LanravoTestHost.resetSingletons();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the tasks queued on the main looper during start before the caller starts
        // asserting.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    public static ReactContext reactContext() {
        // This is null until the React context has been created.
        return LanravoApplicationDelegate.getReactController().getReactInstanceManager().getCurrentReactContext();
    }

    public static List<DeviceEventManagerModule.SentEvent> eventsSince(int count) {
        List<DeviceEventManagerModule.SentEvent> events = DeviceEventManagerModule.getSentEvents();
        // subList is a view of the shared list. It needs count <= size, and it should be copied if
        // more events may be sent before it is read.
        return events.subList(count, events.size());
    }
}
