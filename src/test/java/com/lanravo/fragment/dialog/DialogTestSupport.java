package com.lanravo.fragment.dialog;

import androidx.fragment.app.FragmentActivity;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.LanravoTestHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;

/**
 * Shared set-up of the dialog tests: a fresh process state, a local server that the game's manifest
 * settings point the SDK at, and a host activity on the SDK's own Dagger graph.
 */
final class DialogTestSupport {

    /** The host of the dialogs; like the SDK's activities, it hears when a password reset was sent. */
    public static class Host extends FragmentActivity implements ForgotLoginDialog.ResetPasswordListener {
        /**
         * Counts each call, so a test can tell one reset from none or two.
         */
        int resetsSent;

        @Override
        public void resetPasswordRequestSent() {
            resetsSent++;
        }
    }

    final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher adds to this list on the server's threads while the test reads it, hence a
     * thread-safe list.
     */
    final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Volatile for the same reason: it is written by the test and read by the dispatcher. Requests
     * get 404 until a test sets an answer.
     */
    private volatile MockResponse answer = new MockResponse().setResponseCode(404);
    final Host host;

    DialogTestSupport() throws Exception {
        this(null);
    }

    /** As above, with the game's server at this url instead (null: the local server). */
    DialogTestSupport(String serverUrl) throws Exception {
        LanravoTestHost.resetSingletons();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // The answer ignores method and path: every request gets whatever was set last.
                return answer;
            }
        });
        server.start();
        // With a given url, the local server still runs but the SDK sends it nothing.
        LanravoTestHost.setMetaData(serverUrl != null ? serverUrl : LanravoTestHost.urlOf(server), "1234", null);
        LanravoTestHost.startPicasso();
        host = Robolectric.buildActivity(Host.class).setup().get();
        // The graph is built on the host once the host has been set up.
        LanravoApplicationDelegate.initDagger(host);
    }

    /** Every request gets this answer from now on; a null body sends none. */
    void answer(int code, String json) {
        MockResponse response = new MockResponse().setResponseCode(code);
        // A null body also leaves out the Content-Type, so the response has no error body to
        // parse.
        if (json != null) {
            response.setHeader("Content-Type", "application/json").setBody(json);
        }
        answer = response;
    }

    void shutdown() throws Exception {
        // Process state is not reset here; the next support's constructor does that.
        server.shutdown();
    }
}
