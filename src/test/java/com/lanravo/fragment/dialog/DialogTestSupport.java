package com.lanravo.fragment.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.lanravo.LanravoApplicationDelegate;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared set-up of the dialog tests: a fresh process state, a local server that the game's manifest
 * settings point the SDK at, and a host activity on the SDK's own Dagger graph.
 */
final class DialogTestSupport {

    /** The host of the dialogs; like the SDK's activities, it hears when a password reset was sent. */
    public static class Host extends FragmentActivity implements ForgotLoginDialog.ResetPasswordListener {
        int resetsSent;

        @Override
        public void resetPasswordRequestSent() {
            resetsSent++;
        }
    }

    /** The SDK's process-wide singletons, which would keep an earlier test's application and server. */
    private static final String[] SINGLETONS = {
            "com.lanravo.LanravoApplicationDelegate", "com.lanravo.LanravoControlCenter",
            "com.lanravo.storage.LanravoPreferences", "com.lanravo.storage.LanravoUserPreferences",
            "com.lanravo.db.LanravoDBHelper", "com.lanravo.sso.AccountAuthController",
            "com.lanravo.sso.LanravoAccount.LanravoAccountManager", "com.lanravo.api.ApiCommon",
    };

    final MockWebServer server = new MockWebServer();
    final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private volatile MockResponse answer = new MockResponse().setResponseCode(404);
    final Host host;

    DialogTestSupport() throws Exception {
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
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                return answer;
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
        // Android starts the providers the manifest declares; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanravo.com.squareup.picasso");
        host = Robolectric.buildActivity(Host.class).setup().get();
        LanravoApplicationDelegate.initDagger(host);
    }

    /** Every request gets this answer from now on; a null body sends none. */
    void answer(int code, String json) {
        MockResponse response = new MockResponse().setResponseCode(code);
        if (json != null) {
            response.setHeader("Content-Type", "application/json").setBody(json);
        }
        answer = response;
    }

    /** Runs the main looper, with the network on its own threads, until the condition holds. */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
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
    }
}
