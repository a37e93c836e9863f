package com.lanravo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.lanravo.api.ApiClient;
import com.lanravo.api.ApiCommon;
import com.lanravo.api.OAuthApi;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.User;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.sso.LanravoAccount.LanravoAccountManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A local server that the SDK's REST client points at through the manifest's server url setting,
 * and a fresh SDK graph (LanravoApplicationDelegate) built from an activity, for each test.
 */
public final class LocalApiServer {

    public static final String GAME_ID = "42";

    public final MockWebServer server = new MockWebServer();
    public final FragmentActivity activity;

    private static final Class<?>[] SINGLETONS = {
            LanravoApplicationDelegate.class, LanravoControlCenter.class, LanravoPreferences.class,
            LanravoUserPreferences.class, LanravoDBHelper.class, AccountAuthController.class,
            LanravoAccountManager.class, ApiCommon.class,
    };

    public LocalApiServer() throws Exception {
        server.start();
        // The SDK keeps process-wide singletons; a test's new application needs new ones.
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }

        Application application = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("lanravo_server_url", server.url("/").toString());
        metaData.putString("lanravo_game_id", GAME_ID);
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .applicationInfo.metaData = metaData;

        // Android starts the providers the manifest declares; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanravo.com.squareup.picasso");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LanravoApplicationDelegate.initDagger(activity);
    }

    /** The client as the SDK gets it. */
    public ApiClient api() {
        return LanravoApplicationDelegate.getApiClient();
    }

    /** Stores a signed-in user and a grant that is still valid, as a finished login leaves them. */
    public void signIn() {
        LanravoUserPreferences.instance(activity).updateUser(
                Lanravo.GSON.fromJson("{\"id\":\"7\",\"username\":\"kim\"}", User.class));
        OAuthApi.Grant grant = new OAuthApi.Grant();
        grant.accessToken = "access-7";
        grant.refreshToken = "refresh-7";
        grant.expiresIn = 3600L;
        LanravoPreferences.instance(activity).updateGrant(grant, System.currentTimeMillis());
        LanravoApplicationDelegate.getApiClient();
    }

    /** The next request the server got; fails rather than waits when none came. */
    public RecordedRequest takeRequest() throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        return request;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
