package com.lanravo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.lanravo.api.LanravoCallback;
import com.lanravo.api.LanravoClient;
import com.lanravo.api.OAuthApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedList;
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

import retrofit.LanravoError;

/**
 * The SDK as an example game hosts it under Robolectric, shared by all tests: the SDK's process-wide
 * singletons reset between tests, the game's manifest meta-data, icon and allowBackup="false" (set on
 * the package's ApplicationInfo, since the SDK's own manifest holds none of them), the providers the
 * manifest declares, a signed-in user or a new player the SDK makes, a local server's answers by
 * request line, and loops that run the main looper until a condition holds.
 */
public final class LanravoTestHost {
    /**
     * The game id that setUpGame and newPlayerOn write into the meta-data.
     */
    public static final String GAME_ID = "42";
    /** An SDK class, so the integration check accepts it as the game's activity. */
    public static final String GAME_ACTIVITY = "com.lanravo.LanravoNativeActivity";
    /** The SDK manifest's packaged bundle version (LanravoPreferences.getManifestOTAVersion). */
    private static final String OTA_VERSION = "com.lanravo.ota.android.version";

    /**
     * Pairs of class name and static field. Each field is set to null before a test, so the SDK
     * builds new instances on this test's Application. A pair that no longer resolves fails every
     * test.
     */
    private static final String[][] SINGLETONS = {
            {"com.lanravo.LanravoApplicationDelegate", "instance"},
            {"com.lanravo.LanravoControlCenter", "instance"},
            {"com.lanravo.Lanravo", "mMatchInfo"},
            {"com.lanravo.Lanravo", "heartbeatPreferences"},
            {"com.lanravo.storage.LanravoPreferences", "sInstance"},
            {"com.lanravo.storage.LanravoUserPreferences", "sInstance"},
            {"com.lanravo.db.LanravoDBHelper", "sInstance"},
            {"com.lanravo.sso.AccountAuthController", "mInstance"},
            {"com.lanravo.sso.LanravoAccount.LanravoAccountManager", "instance"},
            {"com.lanravo.util.LoginUtil", "mInstance"},
            {"com.lanravo.util.AbortObserver", "mAbortObserver"},
            {"com.lanravo.util.music.LanravoAudioController", "sInstance"},
            {"com.lanravo.util.FontManager", "sInstance"},
            {"com.lanravo.api.ApiCommon", "mApiCommon"},
            {"com.lanravo.activity.LoadingActivity", "mLoadingActivity"},
            {"com.lanravo.activity.home.HomeActivity", "sHomeActivity"},
            {"com.lanravo.activity.home.HomeActivity", "sReactInstanceManager"},
            {"com.lanravo.activity.home.HomeActivityHelper", "sActivity"},
            {"com.lanravo.react.modules.LanravoModule", "sInstance"},
            {"com.lanravo.push.PushRouter", "sLifeCycleMonitor"},
            {"com.facebook.react.modules.network.OkHttpClientProvider", "sFactory"},
            {"com.lanravo.activity.home.PushNotificationHelper", "mShowingNotification"},
    };

    private LanravoTestHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Clears the singletons an earlier test (of any class: they share one class loader) left
     * holding its Application, and gives this test's package the game's meta-data.
     */
    public static void setUpGame(String serverUrl) {
        // Resets first, so nothing the next SDK call builds still holds an earlier test's
        // Application or meta-data.
        resetSingletons();
        Bundle metaData = gameMetaData(serverUrl, GAME_ID, GAME_ACTIVITY);
        metaData.putString("lanravo_production", "false");
        setMetaData(metaData);
    }

    /** The local server's root, as a game's manifest names its server: without a closing slash. */
    public static String urlOf(MockWebServer server) {
        // The URL of "/" ends in a slash, which is cut here.
        return server.url("/").toString().replaceAll("/$", "");
    }

    /** The game's manifest meta-data: its server, game id and activity (each left out when null). */
    public static Bundle gameMetaData(String serverUrl, String gameId, String gameActivity) {
        Bundle metaData = new Bundle();
        if (serverUrl != null) {
            metaData.putString("lanravo_server_url", serverUrl);
        }
        if (gameId != null) {
            metaData.putString("lanravo_game_id", gameId);
        }
        if (gameActivity != null) {
            metaData.putString("lanravo_game_activity", gameActivity);
        }
        return metaData;
    }

    /** Sets up the game's meta-data; see {@link #gameMetaData}. */
    public static void setMetaData(String serverUrl, String gameId, String gameActivity) {
        setMetaData(gameMetaData(serverUrl, gameId, gameActivity));
    }

    public static void setMetaData(Bundle metaData) {
        Application app = app();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // The SDK's own meta-data stays beside the game's, as Android's manifest merger keeps it.
        metaData.putString(OTA_VERSION, info.metaData.getString(OTA_VERSION));
        // Replaces the whole bundle, so keys not set here are absent.
        info.metaData = metaData;
        info.icon = android.R.drawable.sym_def_app_icon;
        // The game opts out of auto backup, so the SDK's backup-rules check has no rules file to read.
        info.flags &= ~ApplicationInfo.FLAG_ALLOW_BACKUP;
        // The Application's own info gets the same values as the package manager's, so the SDK
        // sees the game's settings whichever one it reads.
        app.getApplicationInfo().metaData = metaData;
        app.getApplicationInfo().icon = info.icon;
        app.getApplicationInfo().flags = info.flags;
    }

    public static void resetSingletons() {
        for (String[] singleton : SINGLETONS) {
            try {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError("no singleton " + singleton[0] + "." + singleton[1], e);
            }
        }
        // The factory of the SDK's HTTP clients, and with it their connection pool, is made once per process.
        setStatic(LanravoClient.class, "sInitializedHTTPCientFactory", false);
        // Nor has it push messages waiting to show.
        try {
            // An empty queue, as a new process starts with.
            setStatic(Class.forName("com.lanravo.activity.home.PushNotificationHelper"), "mPushMessages", new LinkedList<>());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // The cross-platform settings are static and survive the instance reset, so they go back
        // to their defaults here.
        LanravoContext.clearCurrentMatch();
        LanravoPreferences.setCrossplatformGameEnvironment("false");
        LanravoPreferences.setCrossplatformGameId("");
        LanravoPreferences.setCrossplatformGameOrientation("");
    }

    /** Sets a static field, as a new process would find it. */
    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError("no field " + type.getName() + "." + name, e);
        }
    }

    /** Android starts the providers the manifest declares; Robolectric leaves that to the test. */
    public static void startPicasso() {
        // Registers Picasso's provider under the authority the manifest gives it.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanravo.com.squareup.picasso");
    }

    /** Stores the signed-in user, and the grant (when not null) as a finished login leaves them. */
    public static void signIn(Context context, String userJson, OAuthApi.Grant grant) {
        LanravoUserPreferences.instance(context).updateUser(Lanravo.GSON.fromJson(userJson, User.class));
        if (grant != null) {
            // Stamps the grant with the current time, so its expiresIn counts from now.
            LanravoPreferences.instance(context).updateGrant(grant, System.currentTimeMillis());
        }
    }

    /** A fresh process of the game on this server, with a new player on it signed in ({@link #createAccount}). */
    public static void newPlayerOn(String serverUrl) {
        resetSingletons();
        setMetaData(serverUrl, GAME_ID, null);
        startPicasso();
        createAccount();
    }

    /**
     * A new player, made as the loading screen makes one: the SDK creates an account on the game's
     * server (the meta-data's) and logs in, storing the user and the grant.
     */
    public static void createAccount() {
        // A bare activity only hosts the SDK's calls and callbacks.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LanravoApplicationDelegate.initDagger(activity);
        // A one-element array, so the anonymous callback can set the flag.
        boolean[] done = new boolean[1];
        LanravoApplicationDelegate.getApiClient().createUserAndLogIn(new LanravoCallback<Object>(activity, false, false) {
            @Override
            public void success(Object response) {
                done[0] = true;
            }

            @Override
            public void failure(LanravoError error) {
                fail("no account made: " + error);
            }
        }, activity);
        // Advances the clock, since the account creation may post delayed work.
        runUntil("the new account", () -> done[0]);
    }

    /** A grant that is valid for an hour from now. */
    public static OAuthApi.Grant grant(String accessToken, String refreshToken) {
        OAuthApi.Grant grant = new OAuthApi.Grant();
        grant.accessToken = accessToken;
        grant.refreshToken = refreshToken;
        // In seconds: 3600 gives the one hour.
        grant.expiresIn = 3600L;
        return grant;
    }

    /**
     * A local server's dispatcher: it records every request and answers "METHOD /path" (the query
     * left out) with the answer given for it, anything else with 404.
     */
    public static final class Routes extends Dispatcher {
        /**
         * Requests are added on the server's threads while the test reads them, so the list must
         * be safe for concurrent use.
         */
        public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
        /**
         * A later answer for the same route replaces the earlier one.
         */
        private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();

        public void answer(String methodAndPath, int status, String json) {
            answers.put(methodAndPath, new MockResponse().setResponseCode(status)
                    .setHeader("Content-Type", "application/json").setBody(json));
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            requests.add(request);
            // The key is "METHOD /path". For example, "PATCH /x?transactionId=y" is looked up as
            // "PATCH /x".
            MockResponse answer = answers.get(request.getMethod() + " " + pathOf(request));
            // Unknown routes get a 404 with an empty JSON object, so the SDK's error path can
            // still parse a body.
            return answer != null ? answer : new MockResponse().setResponseCode(404).setBody("{}");
        }

        /** The request's path without its query. */
        public static String pathOf(RecordedRequest request) {
            String path = request.getPath();
            int query = path.indexOf('?');
            return query < 0 ? path : path.substring(0, query);
        }
    }

    /**
     * Runs what is due on the main looper (where the REST callbacks land), its clock standing,
     * until the condition holds, or fails after ten seconds.
     */
    public static void await(BooleanSupplier condition) {
        // A zero step runs only what is already due, without moving the clock.
        await(Duration.ZERO, "condition", condition);
    }

    /** As {@link #runUntil(String, BooleanSupplier)}. */
    public static void runUntil(BooleanSupplier condition) {
        runUntil("condition", condition);
    }

    /**
     * Runs the main looper's clock forward a frame (16 ms) at a time, so animations and delayed
     * posts run too, until the condition holds, or fails after ten seconds.
     */
    public static void runUntil(String what, BooleanSupplier condition) {
        await(Duration.ofMillis(16), what, condition);
    }

    private static void await(Duration step, String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, because the looper's clock may be standing still.
        long deadline = System.currentTimeMillis() + 10_000;
        // A condition that already holds skips the loop and goes straight to the final idle.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            if (step.isZero()) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(step);
            }
            try {
                // The short sleep lets background threads, such as HTTP calls, make progress
                // between passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing.
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
        // What the answer that met the condition posted after it runs too.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
