/*
 * Drives ProgressionManager's getUserData and updateUserData against a local mock HTTP server and
 * checks which requests reach it. Each read goes through call, which gives the manager a callback
 * that stores either the value map or the exception in an AtomicReference, then waits until
 * something is stored. setUp signs in and resets the static cache and rate-limit fields, because
 * they are shared across managers and would otherwise carry one test's reads into the next. The
 * mock server answers queued responses in order, so each enqueue must come before the call that
 * uses it.
 */
package com.lanravo.progression.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanravo.LanravoTestHost;
import com.lanravo.LocalApiServer;
import com.lanravo.progression.ProgressionCallback;
import com.lanravo.progression.ProgressionRequestException;
import com.lanravo.progression.ProgressionValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's player data reads and writes: the cache in front of the server, the rate limit and the server's error. */
@RunWith(RobolectricTestRunner.class)
public class ProgressionManagerTest {

    private LocalApiServer local;
    private ProgressionManager manager;

    @Before
    public void setUp() throws Exception {
        local = new LocalApiServer();
        local.signIn();
        // A new process: no cached values and no rate-limit window yet.
        ProgressionCache.clearCache();
        // Zeroing both static fields makes the first read of each test start a new rate-limit
        // window; leftover counts could get the limit test refused too early.
        LanravoTestHost.setStatic(ProgressionManager.class, "requestCount", 0);
        LanravoTestHost.setStatic(ProgressionManager.class, "windowStartMillis", 0L);
        manager = new ProgressionManager();
    }

    @After
    public void tearDown() throws Exception {
        local.shutdown();
    }

    @Test
    public void readsAreServedFromTheCacheUntilAnUpdateReplacesThem() throws Exception {
        local.server.enqueue(userData("coins", "12"));
        assertEquals("12", read("coins").get("coins").value);
        // Only the uncached keys are requested, joined into the developer_keys query parameter.
        assertEquals("/v1/progression_user_data/PlayerData?developer_keys=coins", local.takeRequest().getPath());

        // The second read needs no request.
        assertEquals("12", read("coins").get("coins").value);
        // Still one request in total, so the second read was answered from the cache.
        assertEquals(1, local.server.getRequestCount());

        // Only the key not cached is asked for; the answer holds both.
        local.server.enqueue(userData("gems", "3"));
        Map<String, ProgressionValue> both = read("coins", "gems");
        assertEquals("/v1/progression_user_data/PlayerData?developer_keys=gems", local.takeRequest().getPath());
        assertEquals("12", both.get("coins").value);
        assertEquals("3", both.get("gems").value);

        // An update drops the stale copy, so the next read goes to the server again.
        local.server.enqueue(new MockResponse().setResponseCode(204));
        AtomicReference<Object> updated = new AtomicReference<>();
        // The cast types the map as Map<String, Object>; the integer 20 goes out as the string
        // "20", as the body check below shows.
        manager.updateUserData("PlayerData", Collections.singletonMap("coins", (Object) 20), callback(updated));
        LanravoTestHost.await(() -> updated.get() != null);
        RecordedRequest put = local.takeRequest();
        assertEquals("PUT /v1/progression_user_data/PlayerData HTTP/1.1", put.getRequestLine());
        assertEquals("{\"coins\":\"20\"}", put.getBody().readUtf8());
        local.server.enqueue(userData("coins", "20"));
        assertEquals("20", read("coins").get("coins").value);
        // Four requests: the first coins read, the gems read, the PUT, and the coins re-read after
        // the update.
        assertEquals(4, local.server.getRequestCount());
    }

    @Test
    public void aReadThatOverlapsAnotherKeepsItsOwnCachedValues() {
        local.server.enqueue(userData("coins", "12"));
        read("coins");
        // The 300 ms header delay holds back the gems answer, which leaves a gap for the second
        // read to run.
        local.server.enqueue(userData("gems", "3").setHeadersDelay(300, TimeUnit.MILLISECONDS));
        AtomicReference<Object> first = new AtomicReference<>();
        // This read is not awaited here, so it is still waiting on the server when the next line
        // runs.
        manager.getUserData("PlayerData", Arrays.asList("coins", "gems"), callback(first));

        // A second read, answered from the cache while the first waits for the server.
        assertEquals("12", read("coins").get("coins").value);
        LanravoTestHost.await(() -> first.get() != null);
        // Coins comes from the cache and gems from the delayed response; the overlapping read must
        // not drop the cached part of this answer.
        assertEquals("12", ((Map<?, ProgressionValue>) first.get()).get("coins").value);
        assertEquals("3", ((Map<?, ProgressionValue>) first.get()).get("gems").value);
    }

    @Test
    public void callsBeyondTheWindowsMaximumAreRefused() {
        // Only one response is queued, so a second request to the server would get no prepared
        // answer.
        local.server.enqueue(userData("coins", "12"));
        // The default window allows 10 calls (5 seconds, 10 requests); the first goes to the server.
        for (int i = 0; i < 10; i++) {
            assertEquals("12", read("coins").get("coins").value);
        }

        // The eleventh call in the same window is refused before any request is made.
        Object refused = call("coins");
        assertTrue(String.valueOf(refused), refused instanceof ProgressionRequestException);
        assertEquals("Rate limited", ((Exception) refused).getMessage());
        // The refused call sent nothing, and nine of the ten allowed reads came from the cache.
        assertEquals(1, local.server.getRequestCount());
    }

    @Test
    public void aFailedRequestReportsTheServersErrorOrElseNoConnection() {
        local.server.enqueue(new MockResponse().setResponseCode(400)
                .setBody("[{\"name\":\"INVALID_KEY\",\"message\":\"Unknown key\",\"param\":\"coins\"}]"));
        // The message joins the error's message and param with ": ", so "Unknown key" and "coins"
        // become "Unknown key: coins".
        assertEquals("Unknown key: coins", ((Exception) call("coins")).getMessage());

        // A 500 with no body gives the generic no-connection message rather than a parsed server
        // error.
        local.server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals("Looks like you're not connected to the internet. Please enable it to use Lanravo.",
                ((Exception) call("coins")).getMessage());
        // Nothing from a failed read is cached.
        assertNull(ProgressionCache.getFreshValue("PlayerData", "coins"));
    }

    /**
     * Builds a one-key payload for PlayerData; developer_value is a JSON string even though its
     * type is Integer.
     */
    private static MockResponse userData(String key, String value) {
        return new MockResponse().setBody("{\"key_namespace\":\"PlayerData\",\"payload\":{\"" + key + "\":{"
                + "\"developer_value\":\"" + value + "\",\"developer_value_type\":\"Integer\","
                + "\"date_updated\":\"2026-01-02T03:04:05.000Z\",\"display_name\":\"" + key + "\","
                + "\"meta\":{\"game_ids\":[\"42\"]}}}}");
    }

    @SuppressWarnings("unchecked")
    private Map<String, ProgressionValue> read(String... keys) {
        Object result = call(keys);
        // Uses the result as the message, so a failure shows the exception's text.
        assertTrue(String.valueOf(result), result instanceof Map);
        return (Map<String, ProgressionValue>) result;
    }

    /** Reads the keys from PlayerData and returns what the game's callback got: the values or the error. */
    private Object call(String... keys) {
        List<String> list = Arrays.asList(keys);
        AtomicReference<Object> result = new AtomicReference<>();
        manager.getUserData("PlayerData", list, callback(result));
        // Waits until either callback method has run; the AtomicReference makes the stored result
        // visible to this thread.
        LanravoTestHost.await(() -> result.get() != null);
        return result.get();
    }

    private static ProgressionCallback callback(AtomicReference<Object> result) {
        return new ProgressionCallback() {
            @Override
            public void success(Map<String, ProgressionValue> developerKeys) {
                // A null map becomes an empty map, so the non-null wait condition still ends.
                result.set(developerKeys == null ? Collections.emptyMap() : developerKeys);
            }

            @Override
            public void failure(Exception error) {
                result.set(error);
            }
        };
    }
}
