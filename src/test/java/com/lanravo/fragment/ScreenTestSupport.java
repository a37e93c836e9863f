package com.lanravo.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.lanravo.Lanravo;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Shared set-up of the screen tests: a local server that the game's manifest settings point the SDK
 * at, answering "METHOD /path" with the body a test gives it, and a fresh process state for each test.
 */
final class ScreenTestSupport {

    /** The SDK's process-wide singletons that keep the previous test's application and server. */
    private static final String[] SINGLETONS = {
            "com.lanravo.LanravoApplicationDelegate", "com.lanravo.LanravoControlCenter",
            "com.lanravo.storage.LanravoPreferences", "com.lanravo.storage.LanravoUserPreferences",
            "com.lanravo.db.LanravoDBHelper", "com.lanravo.sso.AccountAuthController",
            "com.lanravo.sso.LanravoAccount.LanravoAccountManager", "com.lanravo.util.LoginUtil",
            "com.lanravo.api.ApiCommon", "com.lanravo.react.modules.LanravoModule",
            "com.lanravo.activity.home.HomeActivity",
    };

    final MockWebServer server = new MockWebServer();
    final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();

    ScreenTestSupport() throws Exception {
        resetSingletons();
        // Frames come every 16 ms of the looper's clock, so endless animations (spinners, pulses)
        // don't keep an idle looper busy forever.
        ShadowChoreographer.setPaused(true);
        answer("GET /v1/settings", "[]");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String path = request.getPath().replaceAll("\\?.*", "");
                MockResponse response = answers.get(request.getMethod() + " " + path);
                return response != null ? response : new MockResponse().setResponseCode(404).setBody("{}");
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("lanravo_server_url", server.url("").toString().replaceAll("/$", ""));
        info.applicationInfo.metaData.putString("lanravo_game_id", "1234");
        // The OS starts the manifest's content providers with the app; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanravo.com.squareup.picasso");
    }

    void answer(String methodAndPath, String json) {
        answer(methodAndPath, 200, json);
    }

    void answer(String methodAndPath, int code, String json) {
        answers.put(methodAndPath, new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json").setBody(json));
    }

    /** Stores the signed-in user the screens read. */
    void signIn(String userJson) {
        LanravoUserPreferences.instance(RuntimeEnvironment.getApplication())
                .updateUser(Lanravo.GSON.fromJson(userJson, User.class));
    }

    /** The first request the server got for "METHOD /path", waiting for it up to five seconds. */
    RecordedRequest request(String methodAndPath) {
        RecordedRequest[] found = new RecordedRequest[1];
        await(() -> {
            for (RecordedRequest r : requests) {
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
        for (long ms = 0; ms < time.toMillis(); ms += 16) {
            frame();
        }
    }

    /** Runs the main looper, with the network on its own threads, until the condition holds. */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            frame();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    void shutdown() throws Exception {
        server.shutdown();
        resetSingletons();
    }

    private static void resetSingletons() throws Exception {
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
    }
}
