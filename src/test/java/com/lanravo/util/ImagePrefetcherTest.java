/*
 * Serves any path ending in .png with a fixed image body and answers 404 for everything else. It
 * then points the theme.base.url setting at the server's /ota path, which is where ImagePrefetcher
 * builds its image URLs. Each test checks the counts kept by RecordingCallback and which paths
 * reached the server.
 */
package com.lanravo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.lanravo.Lanravo;
import com.lanravo.model.SettingCell;
import com.lanravo.storage.LanravoPreferences;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The loading screen's image step: the listed OTA images are fetched, and the step always completes. */
@RunWith(RobolectricTestRunner.class)
public class ImagePrefetcherTest {

    // A 1x1 PNG.
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT);

    private final MockWebServer server = new MockWebServer();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the suffix is matched. a.png and b.png get the image, while gone.jpg gets
                // the 404 below.
                if (request.getPath().endsWith(".png")) {
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PNG));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 0);
        // Clearing first makes instance(activity) build a new preferences object, so the settings
        // update lands in this test's copy.
        LanravoPreferences.clearInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server's settings name where the OTA images live.
        LanravoPreferences.instance(activity).updateSettings(Lanravo.GSON.fromJson(
                "[{\"key\":\"theme.base.url\",\"value\":\"" + server.url("/ota").toString() + "\"}]", SettingCell[].class));
    }

    @After
    public void tearDown() throws Exception {
        // Glide.tearDown drops Glide's singleton, so the next test does not reuse one built
        // against this server and activity.
        Glide.tearDown();
        server.shutdown();
    }

    @Test
    public void anEmptyListCompletesAtOnce() {
        RecordingCallback callback = new RecordingCallback();
        // "[]" is an empty JSON array. The step reports zero images and completes at once, without
        // touching the server.
        new ImagePrefetcher().prefetchImages("[]", activity, callback);

        assertEquals(0, callback.total);
        assertEquals(1, callback.completions);
        assertEquals(0, callback.errors);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void theListedImagesAreFetchedAndAMissingOneStillLetsItComplete() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        new ImagePrefetcher().prefetchImages("[\"a.png\",\"b.png\",\"gone.jpg\"]", activity, callback);

        // Polls up to 1000 times, sleeping 10 ms each time (about 10 seconds in all). The main
        // looper is idled on each pass so callbacks posted to it run. The loop stops at the first
        // completion.
        for (int i = 0; i < 1000 && callback.completions == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, callback.total);
        // gone.jpg gets a 404, yet downloaded is 3 and errors is 0. A failed image is still
        // counted as downloaded and does not stop completion.
        assertEquals(3, callback.downloaded);
        assertEquals(1, callback.completions);
        assertEquals(0, callback.errors);

        Set<String> paths = new HashSet<>();
        // Counts down from getRequestCount, so takeRequest, which blocks on an empty queue, is
        // called only once per request. The set ignores the order in which requests arrive.
        for (int i = server.getRequestCount(); i > 0; i--) {
            paths.add(server.takeRequest().getPath());
        }
        // Each URL is the base /ota followed by /assets/source_images/ and the listed name.
        assertTrue(paths.toString(), paths.contains("/ota/assets/source_images/a.png")
                && paths.contains("/ota/assets/source_images/b.png")
                && paths.contains("/ota/assets/source_images/gone.jpg"));
    }

    private static class RecordingCallback implements ImagePrefetcher.Callback {
        /**
         * Starting at -1 tells an onInitialize call with 0 apart from no call at all.
         */
        int total = -1;
        int downloaded;
        int completions;
        int errors;

        @Override
        public void onInitialize(int numImages) {
            total = numImages;
        }

        @Override
        public void onImageDownloaded() {
            downloaded++;
        }

        @Override
        public void onCompletion() {
            completions++;
        }

        @Override
        public void onError(Exception e) {
            errors++;
        }
    }
}
