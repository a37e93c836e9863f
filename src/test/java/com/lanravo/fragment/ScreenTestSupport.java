package com.lanravo.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanravo.LanravoTestHost;
import com.lanravo.standin.StandInServer;

import java.time.Duration;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Shared set-up of the screen tests: a local server that the game's manifest settings point the SDK
 * at, answering "METHOD /path" with the body a test gives it, and a fresh process state for each test.
 */
final class ScreenTestSupport {

    final MockWebServer server = new MockWebServer();
    private final LanravoTestHost.Routes routes = new LanravoTestHost.Routes();
    private StandInServer standIn;

    ScreenTestSupport() throws Exception {
        LanravoTestHost.resetSingletons();
        // Frames come every 16 ms of the looper's clock, so endless animations (spinners, pulses)
        // don't keep an idle looper busy forever.
        ShadowChoreographer.setPaused(true);
        // Settings get an empty list with status 200 unless a test answers them, so a test that
        // doesn't care about settings still gets a reply.
        answer("GET /v1/settings", "[]");
        server.setDispatcher(routes);
        server.start();
        // Set after start() so the url carries the port the server was given.
        LanravoTestHost.setMetaData(LanravoTestHost.urlOf(server), "1234", null);
        LanravoTestHost.startPicasso();
    }

    void answer(String methodAndPath, String json) {
        answer(methodAndPath, 200, json);
    }

    void answer(String methodAndPath, int code, String json) {
        routes.answer(methodAndPath, code, json);
    }

    /**
     * The stand-in game server in place of the local one, with a new player on it signed in: the
     * SDK makes the account and logs in.
     */
    StandInServer standIn() throws Exception {
        standIn = new StandInServer(0, null).start();
        LanravoTestHost.setMetaData(standIn.getUrl(), "1234", null);
        LanravoTestHost.createAccount();
        return standIn;
    }

    /** Stores the signed-in user the screens read. */
    void signIn(String userJson) {
        LanravoTestHost.signIn(RuntimeEnvironment.getApplication(), userJson, null);
    }

    /** The first request the server got for "METHOD /path", waiting for it up to ten seconds. */
    RecordedRequest request(String methodAndPath) {
        // A one-element array, because the lambda can only capture effectively final locals.
        RecordedRequest[] found = new RecordedRequest[1];
        LanravoTestHost.runUntil(methodAndPath, () -> {
            for (RecordedRequest r : routes.requests) {
                if ((r.getMethod() + " " + r.getPath()).equals(methodAndPath)) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs what is due on the main looper and draws one frame. */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Lets the given time pass on the main looper, frame by frame. */
    static void runFor(Duration time) {
        // Rounds up to whole 16 ms frames: 2200 ms runs 138 frames, or 2208 ms. A zero duration
        // runs none, and 1 ms runs one full frame.
        for (long ms = 0; ms < time.toMillis(); ms += 16) {
            frame();
        }
    }

    void shutdown() throws Exception {
        server.shutdown();
        if (standIn != null) {
            standIn.stop();
        }
        // Reset here as well as in the constructor, so no state is left behind for whatever runs
        // after the last test.
        LanravoTestHost.resetSingletons();
    }
}
