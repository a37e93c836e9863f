/*
 * Runs the SDK's OAuth and API clients against a LocalApiServer that serves queued MockResponse
 * objects in order and records every request. Each test queues replies, calls through local.api(),
 * and waits with LanravoTestHost.await until the callback has stored an outcome in an
 * AtomicReference. It then takes the recorded requests in the order they were sent. Stored state
 * is read back from LanravoPreferences for the grant and from LanravoUserPreferences for the user.
 * signIn leaves a grant whose access and refresh tokens are access-7 and refresh-7, as the refresh
 * assertions show.
 */
package com.lanravo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.facebook.react.modules.network.OkHttpClientProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravo.LanravoTestHost;
import com.lanravo.LocalApiServer;
import com.lanravo.model.SettingCell;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.LanravoError;

/** Account creation, password login and token refresh against a local server, ending in a stored grant. */
@RunWith(RobolectricTestRunner.class)
public class ApiCommonTest {

    /**
     * Format for a token reply: the access token, then the refresh token, valid for 3600 seconds,
     * which is one hour.
     */
    private static final String GRANT_JSON = "{\"access_token\":\"%s\",\"refresh_token\":\"%s\",\"expires_in\":3600}";

    /**
     * Created for each test and shut down after it, so queued replies never carry over between
     * tests.
     */
    private LocalApiServer local;

    @Before
    public void setUp() throws Exception {
        // The game server's name, so the requests go through the SDK's own interceptor handling.
        local = new LocalApiServer("qa.platform.example");
    }

    @After
    public void tearDown() throws Exception {
        local.shutdown();
    }

    @Test
    public void createUserAndLogInCreatesAnAccountAndStoresItsGrant() throws Exception {
        // Replies are served in queue order: first the account creation, then the password grant
        // that logs the new account in.
        local.server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"id\":\"100\",\"username\":\"guest100\"}"));
        local.server.enqueue(new MockResponse().setBody(String.format(GRANT_JSON, "access-100", "refresh-100")));
        AtomicReference<Object> result = new AtomicReference<>();

        local.api().createUserAndLogIn(callback(result), local.activity);
        LanravoTestHost.await(() -> result.get() != null);

        RecordedRequest create = local.takeRequest();
        assertEquals("POST /oauth/users HTTP/1.1", create.getRequestLine());
        // The Basic credentials are the game id with an empty password, Base64-encoded without
        // line breaks; for a game id g, the encoded text is "g:".
        assertEquals("Basic " + Base64.encodeToString((LanravoTestHost.GAME_ID + ":").getBytes(), Base64.NO_WRAP), create.getHeader("Authorization"));
        // The client generates this password; the token request that follows must send the same
        // one for the new account.
        String password = json(create).get("password").getAsString();
        JsonObject token = json(local.takeRequest());
        assertEquals("password", token.get("grant_type").getAsString());
        assertEquals("guest100", token.get("username").getAsString());
        assertEquals(password, token.get("password").getAsString());
        assertEquals("sdk", token.get("scope").getAsString());

        // Any outcome that is not an error passes, including the callback itself for a null
        // success; the assertion message shows what arrived.
        assertTrue(String.valueOf(result.get()), !(result.get() instanceof Throwable));
        assertEquals("access-100", LanravoPreferences.instance(local.activity).getGrant().accessToken);
        assertEquals("refresh-100", LanravoPreferences.instance(local.activity).getGrant().refreshToken);
        assertEquals("guest100", LanravoUserPreferences.instance(local.activity).getUsername());
        assertTrue(LanravoUserPreferences.instance(local.activity).isLoggedIn());
    }

    @Test
    public void loginStoresTheGrantForLaterRequestsAndARejectedLoginClearsIt() throws Exception {
        local.server.enqueue(new MockResponse().setBody(String.format(GRANT_JSON, "access-1", "refresh-1")));
        AtomicReference<Object> result = new AtomicReference<>();

        local.api().login("kim", "secret", callback(result));
        LanravoTestHost.await(() -> result.get() != null);

        JsonObject token = json(local.takeRequest());
        assertEquals("kim", token.get("username").getAsString());
        assertEquals("secret", token.get("password").getAsString());
        assertEquals("access-1", LanravoPreferences.instance(local.activity).getGrant().accessToken);
        // The API calls that follow carry the new bearer token.
        local.server.enqueue(new MockResponse().setBody("[]"));
        // The result of this call is thrown away; takeRequest blocks until the request arrives, so
        // there is no wait for its reply.
        local.api().api().getSettings(this.<SettingCell[]>callback(new AtomicReference<>()));
        assertEquals("Bearer access-1", local.takeRequest().getHeader("Authorization"));

        // A 401 with INVALID_GRANT answers the second login.
        local.server.enqueue(new MockResponse().setResponseCode(401).setBody("[{\"name\":\"INVALID_GRANT\"}]"));
        // Cleared so the await below waits for this call, not the first login's result.
        result.set(null);
        local.api().login("kim", "wrong", callback(result));
        LanravoTestHost.await(() -> result.get() != null);

        assertEquals(401, ((LanravoError) result.get()).getResponse().getStatus());
        // The refused login removes the grant the first login stored.
        assertNull(LanravoPreferences.instance(local.activity).getGrant());
    }

    @Test
    public void anExpiredGrantIsRefreshedWhenTheClientIsTaken() throws Exception {
        local.signIn();
        OAuthApi.Grant expired = LanravoPreferences.instance(local.activity).getGrant();
        // Marks the grant as stored two hours ago: 7,200,000 ms is 7200 s, twice the 3600 s
        // lifetime, so it counts as expired.
        LanravoPreferences.instance(local.activity).updateGrant(expired, System.currentTimeMillis() - 7_200_000L);
        local.server.enqueue(new MockResponse().setBody(String.format(GRANT_JSON, "access-2", "refresh-2")));

        // Taking the client, with no API call at all, is enough to send the refresh request.
        local.api();

        JsonObject token = json(local.takeRequest());
        assertEquals("refresh_token", token.get("grant_type").getAsString());
        // The refresh sends the refresh token and username that signIn stored.
        assertEquals("refresh-7", token.get("refresh_token").getAsString());
        assertEquals("kim", token.get("username").getAsString());
        assertEquals("access-2", LanravoPreferences.instance(local.activity).getGrant().accessToken);
        assertTrue(LanravoUserPreferences.instance(local.activity).isLoggedIn());
    }

    @Test
    public void aRefusedTokenIsRefreshedAndTheRequestSentAgainEachWithTheSdksHeaders() throws Exception {
        local.signIn();
        // Three replies for three requests in order: the settings call is refused, the refresh
        // succeeds, and the repeated settings call gets an empty list.
        local.server.enqueue(new MockResponse().setResponseCode(401).setBody("[{\"name\":\"UNAUTHORIZED\"}]"));
        local.server.enqueue(new MockResponse().setBody(String.format(GRANT_JSON, "access-8", "refresh-8")));
        local.server.enqueue(new MockResponse().setBody("[]"));
        AtomicReference<Object> result = new AtomicReference<>();

        local.api().api().getSettings(this.<SettingCell[]>callback(result));
        LanravoTestHost.await(() -> result.get() != null);

        RecordedRequest refused = local.takeRequest();
        JsonObject token = json(local.takeRequest());
        RecordedRequest again = local.takeRequest();
        assertEquals("refresh_token", token.get("grant_type").getAsString());
        assertEquals("refresh-7", token.get("refresh_token").getAsString());
        // The first attempt used signIn's access token; the repeat uses the refreshed one.
        assertEquals("Bearer access-7", refused.getHeader("Authorization"));
        assertEquals("GET /v1/settings HTTP/1.1", again.getRequestLine());
        assertEquals("Bearer access-8", again.getHeader("Authorization"));
        assertTrue(String.valueOf(result.get()), result.get() instanceof SettingCell[]);
        // Both the refused and the repeated request carry the SDK headers, so the retry goes
        // through the same interceptor.
        for (RecordedRequest request : new RecordedRequest[]{refused, again}) {
            // The SDK and OTA version headers both hold the short SDK version.
            assertEquals("28.0.17", request.getHeader("X-Lanravo-Sdk-Version"));
            assertEquals("28.0.17", request.getHeader("X-Lanravo-Ota-Version"));
            assertEquals(LanravoTestHost.GAME_ID, request.getHeader("X-Lanravo-Game"));
            assertEquals(local.activity.getPackageName(), request.getHeader("X-Lanravo-Android-Package-Id"));
            assertEquals("Android", request.getHeader("X-Lanravo-Platform"));
            assertNotNull(request.getHeader("X-Lanravo-Device-Id"));
            assertNotNull(request.getHeader("Lanravo-Fingerprint-Token"));
            assertTrue(request.getHeader("User-Agent"), request.getHeader("User-Agent").startsWith(local.activity.getPackageName() + "/"));
        }
    }

    @Test
    public void aNetworkErrorOnAnotherHostReachesTheCallerAndIsNotSentAgainWithTheSdksHeaders() throws Exception {
        local.signIn();
        local.api();
        // The first reply drops the connection; the second is served only if the request is sent
        // again.
        local.server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        local.server.enqueue(new MockResponse().setBody("image"));
        // The same server reached as localhost, so the host differs from the game server name the
        // SDK handles.
        Request image = new Request.Builder().url(local.server.url("/img").newBuilder().host("localhost").build()).build();

        // The home UI's client, which runs the SDK's interceptor for every host.
        try (Response response = OkHttpClientProvider.createClient().newCall(image).execute()) {
            // Reached only when a response came back, which means the request was sent again; the
            // message shows the code and the Authorization header it carried.
            fail("answered " + response.code() + " with " + response.request().header("Authorization"));
        } catch (IOException expected) {
            // The dropped connection, as the caller should see it.
        }
    }

    private static JsonObject json(RecordedRequest request) {
        // Reading the body consumes it, so each recorded request can be parsed only once.
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    /** Keeps what the call ends with: the success value (or the callback itself when null), or the error. */
    private <T> LanravoCallback<T> callback(AtomicReference<Object> result) {
        return new LanravoCallback<T>(local.activity, false, false) {
            @Override
            public void failure(LanravoError error) {
                result.set(error);
            }

            @Override
            public void success(T o) {
                // A null success is stored as the callback itself, so the awaited reference
                // becomes non-null either way.
                result.set(o == null ? this : o);
            }
        };
    }
}
