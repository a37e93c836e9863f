/*
 * Checks that the image prefetch list comes from a downloaded file when one exists, and from the
 * packaged asset otherwise. setUp starts a mock server on loopback, resets the SDK singletons and
 * builds its Dagger graph from an activity. The test reads the packaged list, points the theme
 * base URL setting at the server and queues a response. It starts the update and runs the queued
 * download service by hand, then expects the downloaded list. Deleting the local file brings the
 * packaged list back.
 */
package com.lanravo.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.LanravoTestHost;
import com.lanravo.model.SettingCell;
import com.lanravo.react.LanravoReactNativeController;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The OTA files the SDK reads through the asset manager: a downloaded file is served before the
 * packaged asset, which serves while nothing has been downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class LanravoAssetManagerImplTest {

    /**
     * The packaged list's expected text, an empty JSON array.
     */
    private static final String PACKAGED_LIST = "[]";

    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port on loopback; server.url() later gives the full
        // address.
        server.start(InetAddress.getLoopbackAddress(), 0);
        // Reset before initDagger, so the graph and preferences built here carry no state from an
        // earlier test.
        LanravoTestHost.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        LanravoTestHost.setMetaData(null, LanravoTestHost.GAME_ID, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LanravoApplicationDelegate.initDagger(activity);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void aDownloadedImageListIsServedBeforeThePackagedOne() throws Exception {
        LanravoReactNativeController controller = LanravoApplicationDelegate.getReactController();
        assertEquals(PACKAGED_LIST, controller.getImagePrefetchJsonString());

        // The server's settings name where the OTA files live; the list is downloaded from there.
        LanravoPreferences.instance(app).updateSettings(Lanravo.GSON.fromJson(
                "[{\"key\":\"theme.base.url\",\"value\":\"" + server.url("/ota").toString() + "\"}]", SettingCell[].class));
        // Queued before the update starts, so it answers the first request, which must be for
        // image-prefetch-list.json under /ota.
        server.enqueue(new MockResponse().setBody("[\"a.png\",\"b.png\"]"));
        // A one-element array lets the anonymous callback record whether onCompleted reported a
        // change.
        final boolean[] completed = new boolean[1];
        controller.updateImagePrefetchListWithProgress(new FileUpdateProgressReceiver(new FileUpdateProgressReceiver.Callback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onCompleted(boolean changed) {
                completed[0] = changed;
            }

            @Override
            public void onError(Exception exception) {
                // An error fails the test from inside the callback.
                throw new AssertionError(exception);
            }
        }));
        // Robolectric records started services without running them, so the intent is taken and
        // handed to a built FileUpdateIntentService; the download then runs on this thread.
        Intent download = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(FileUpdateIntentService.class, download).create().handleIntent();
        // Idling lets any result posted back to the main thread reach the callback before
        // completed is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // takeRequest waits up to five seconds; the path shows the file name appended to the /ota
        // base URL.
        assertEquals("/ota/image-prefetch-list.json", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertTrue(completed[0]);
        assertEquals("[\"a.png\",\"b.png\"]", controller.getImagePrefetchJsonString());

        // Once the download is gone (as after releaseStaleAssets), the packaged list serves again.
        LanravoAssetManager assetManager = LanravoApplicationDelegate.getAssetManager();
        // Deleting the downloaded file under this local name must succeed; the next read then
        // falls back to the packaged list.
        assertTrue(assetManager.deleteLocalFile("ota/image-prefetch-list.json-28.0.17.0"));
        assertEquals(PACKAGED_LIST, controller.getImagePrefetchJsonString());
    }
}
