package com.lanravo;

import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.FragmentActivity;

import com.lanravo.api.ApiClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;

/**
 * A local server that the SDK's REST client points at through the manifest's server url setting,
 * and a fresh SDK graph (LanravoApplicationDelegate) built from an activity, for each test.
 */
public final class LocalApiServer {

    public final MockWebServer server = new MockWebServer();
    public final FragmentActivity activity;

    public LocalApiServer() throws Exception {
        this("localhost");
    }

    /** The server as the game names it by this host, one that example/hosts resolves to this machine. */
    public LocalApiServer(String host) throws Exception {
        server.start();
        // The SDK keeps process-wide singletons; a test's new application needs new ones.
        LanravoTestHost.resetSingletons();
        // The host is swapped but the port kept, so a name that resolves to this machine still
        // reaches the server. The manifest's server url is set before the activity and the SDK
        // graph are built, since the graph reads it then.
        LanravoTestHost.setMetaData(server.url("/").newBuilder().host(host).build().toString(), LanravoTestHost.GAME_ID, null);
        LanravoTestHost.startPicasso();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LanravoApplicationDelegate.initDagger(activity);
    }

    /** The client as the SDK gets it. */
    public ApiClient api() {
        return LanravoApplicationDelegate.getApiClient();
    }

    /** Stores a signed-in user and a grant that is still valid, as a finished login leaves them. */
    public void signIn() {
        LanravoTestHost.signIn(activity, "{\"id\":\"7\",\"username\":\"kim\"}", LanravoTestHost.grant("access-7", "refresh-7"));
        // With a grant that is still valid, taking the client sends nothing, so the first request
        // a test sees is its own.
        LanravoApplicationDelegate.getApiClient();
    }

    /** The next request the server got; fails rather than waits when none came. */
    public RecordedRequest takeRequest() throws InterruptedException {
        // Waits at most five seconds, so a request that never comes fails the test instead of
        // blocking it.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        return request;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }
}
