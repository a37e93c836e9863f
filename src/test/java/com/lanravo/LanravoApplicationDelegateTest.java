/*
 * Checks LanravoApplicationDelegate's static object graph under Robolectric, with a MockWebServer
 * named in the game's meta-data. tearDown resets the SDK singletons, so each test's call to
 * initDagger builds a new graph. Each test calls initDagger through the private helper first, then
 * takes one object from the delegate's static getters and exercises it. The objects are the REST
 * client against the local server, the preference managers, the asset manager, the graph's Gson
 * (read by reflection), and the OkHttp client's disk cache with its ETag interceptor.
 */
package com.lanravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.google.gson.Gson;
import com.lanravo.api.LanravoInterceptor;
import com.lanravo.model.SettingCell;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.storage.PreferencesManager;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** initDagger builds the app graph once, and the delegate's static getters hand out working objects. */
@RunWith(RobolectricTestRunner.class)
public class LanravoApplicationDelegateTest {
    private MockWebServer server;
    private String serverUrl;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        serverUrl = LanravoTestHost.urlOf(server);
        LanravoTestHost.setUpGame(serverUrl);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        LanravoTestHost.resetSingletons();
    }

    @Test
    public void initDaggerBuildsTheGraphOnceAndTracksTheCurrentActivity() {
        // Before any initDagger call, the delegate has no client to give out.
        assertNull(LanravoApplicationDelegate.getApiClient());
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        LanravoApplicationDelegate.initDagger(first);
        LanravoApplicationDelegate.AppComponent component = LanravoApplicationDelegate.getComponent();
        assertNotNull(component);
        assertSame(LanravoTestHost.app(), LanravoApplicationDelegate.getContext());
        // currentActivity is read straight from the static instance to show which activity the
        // delegate holds.
        assertSame(first, LanravoApplicationDelegate.instance.currentActivity);

        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        // A second call keeps the existing component but replaces the tracked activity.
        LanravoApplicationDelegate.initDagger(second);
        assertSame(component, LanravoApplicationDelegate.getComponent());
        assertSame(second, LanravoApplicationDelegate.instance.currentActivity);
        // Each getter returns the same object on repeated calls once the graph exists.
        assertSame(LanravoApplicationDelegate.getApiClient(), LanravoApplicationDelegate.getApiClient());
        assertSame(LanravoApplicationDelegate.getLanravoPreferencesManager(), LanravoApplicationDelegate.getLanravoPreferencesManager());
    }

    @Test
    public void apiClientCallsTheManifestServerWithTheGameIdAuth() throws Exception {
        initDagger();
        // The one queued answer is served to the first request that arrives.
        server.enqueue(new MockResponse().setBody("[{\"key\":\"heartbeat_status\",\"value\":\"OFF\"}]"));
        AtomicReference<SettingCell[]> settings = new AtomicReference<>();
        LanravoApplicationDelegate.getApiClient().api().getSettings(new Callback<SettingCell[]>() {
            @Override
            public void success(SettingCell[] cells, Response response) {
                settings.set(cells);
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        // runUntil advances the looper in 16 ms frames, because the callback is delivered there,
        // and fails after ten seconds.
        LanravoTestHost.runUntil("settings", () -> settings.get() != null);

        RecordedRequest request = server.takeRequest();
        assertEquals("GET /v1/settings HTTP/1.1", request.getRequestLine());
        // The game id from setUpGame ("42") followed by a colon and an empty password,
        // Base64-encoded. NO_WRAP keeps a line break out of the header value.
        assertEquals("Basic " + Base64.encodeToString("42:".getBytes(), Base64.NO_WRAP), request.getHeader("Authorization"));
        assertEquals("heartbeat_status", settings.get()[0].getKey());
        assertEquals("OFF", settings.get()[0].getValue());
    }

    @Test
    public void preferenceManagersReadTheManifestAndShareTheSdkStores() {
        initDagger();
        PreferencesManager.LanravoManager lanravo = LanravoApplicationDelegate.getLanravoPreferencesManager();
        // The meta-data holds the id as the string "42", and the manager returns it as the number
        // 42.
        assertEquals(42, lanravo.getGameId());
        assertEquals(serverUrl, lanravo.getLanravoGameUrl());
        // setUpGame sets no lanravo_allow_exit entry, so exit reads as not allowed.
        assertFalse(lanravo.isExitAllowed());
        lanravo.setHasDeniedPermission("android.permission.READ_CONTACTS", true);
        assertTrue(lanravo.hasDeniedPermission("android.permission.READ_CONTACTS"));

        // Writing through the delegate's manager and reading through
        // LanravoUserPreferences.instance shows that both use one store. Setting true and then
        // false rules out a value left over from before.
        LanravoApplicationDelegate.getUserPreferencesManager().setSeenFTUE(true);
        assertTrue(LanravoUserPreferences.instance(LanravoTestHost.app()).hasSeenFTUE());
        LanravoApplicationDelegate.getUserPreferencesManager().setSeenFTUE(false);
        assertFalse(LanravoUserPreferences.instance(LanravoTestHost.app()).hasSeenFTUE());
    }

    @Test
    public void assetManagerReadsAndDeletesLocalFiles() throws Exception {
        initDagger();
        LanravoAssetManager assets = LanravoApplicationDelegate.getAssetManager();
        // The file is written into the app's files directory, where the asset manager finds it by
        // its bare name.
        File file = new File(LanravoTestHost.app().getFilesDir(), "theme.json");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("{\"color\":\"red\"}");
        }
        assertTrue(assets.existsLocalFile("theme.json"));
        // trim() limits the comparison to the JSON text itself.
        assertEquals("{\"color\":\"red\"}", assets.getLocalFileDataString("theme.json").trim());
        assertTrue(assets.deleteLocalFile("theme.json"));
        assertFalse(file.exists());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void gsonOfTheGraphWritesSnakeCase() throws Exception {
        initDagger();
        // gsonProvider is a field of the generated component class, so it is read by reflection.
        Field field = LanravoApplicationDelegate.getComponent().getClass().getDeclaredField("gsonProvider");
        field.setAccessible(true);
        Provider<Gson> gson = (Provider<Gson>) field.get(LanravoApplicationDelegate.getComponent());
        // The provider gives back the same Gson instance each time.
        assertSame(gson.get(), gson.get());
        // The field accessToken comes out as "access_token", which shows the graph's Gson writes
        // lower-case names with underscores.
        assertEquals("{\"access_token\":\"t\"}", gson.get().toJson(new Token()));
    }

    @Test
    public void okHttpClientCachesOnDiskAndKeepsETags() throws Exception {
        initDagger();
        OkHttpClient client = LanravoApplicationDelegate.getOkHttpClient();
        assertEquals(LanravoTestHost.app().getCacheDir(), client.cache().directory());
        // 10 * 1024 * 1024 = 10,485,760 bytes.
        assertEquals(10 * 1024 * 1024, client.cache().maxSize());
        // The ETag interceptor must be the first application interceptor.
        assertTrue(client.interceptors().get(0) instanceof LanravoInterceptor.ETagInterceptor);

        // The first answer goes into the disk cache and its ETag into the preferences; the next
        // request for the URL asks the server whether it changed.
        server.enqueue(new MockResponse().setBody("theme").setHeader("ETag", "v1")
                .setHeader("Cache-Control", "max-age=60"));
        // The second queued answer, a 304, goes to the second request for the same URL.
        server.enqueue(new MockResponse().setResponseCode(304));
        String url = server.url("/theme.json").toString();
        try (okhttp3.Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals("theme", response.body().string());
        }
        // One successful cache write means the first answer was stored on disk.
        assertEquals(1, client.cache().writeSuccessCount());
        assertEquals("v1", LanravoApplicationDelegate.getLanravoPreferencesManager().getETag(url));
        try (okhttp3.Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(304, response.code());
        }
        // Requests come off the server in arrival order: the first carries no If-None-Match, and
        // the second carries the stored ETag "v1".
        assertNull(server.takeRequest().getHeader("If-None-Match"));
        assertEquals("v1", server.takeRequest().getHeader("If-None-Match"));
    }

    /**
     * Any activity will do here; creating it gives initDagger an activity to record.
     */
    private static void initDagger() {
        LanravoApplicationDelegate.initDagger(Robolectric.buildActivity(Activity.class).create().get());
    }

    /**
     * Gson writes this field using the graph's naming policy; the class exists only for the
     * snake-case check.
     */
    private static class Token {
        String accessToken = "t";
    }
}
