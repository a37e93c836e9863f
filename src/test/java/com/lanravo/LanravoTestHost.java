package com.lanravo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The SDK as an example game hosts it under Robolectric: the game's manifest meta-data, icon and
 * allowBackup="false" (set on the package's ApplicationInfo, since the SDK's own manifest holds none
 * of them), the SDK's process-wide singletons reset between tests, and a loop that runs the main
 * looper until a condition holds.
 */
public final class LanravoTestHost {
    public static final String GAME_ID = "42";
    /** An SDK class, so the integration check accepts it as the game's activity. */
    public static final String GAME_ACTIVITY = "com.lanravo.LanravoNativeActivity";

    private static final String[][] SINGLETONS = {
            {"com.lanravo.LanravoApplicationDelegate", "instance"},
            {"com.lanravo.LanravoControlCenter", "instance"},
            {"com.lanravo.storage.LanravoPreferences", "sInstance"},
            {"com.lanravo.storage.LanravoUserPreferences", "sInstance"},
            {"com.lanravo.db.LanravoDBHelper", "sInstance"},
            {"com.lanravo.sso.AccountAuthController", "mInstance"},
            {"com.lanravo.sso.LanravoAccount.LanravoAccountManager", "instance"},
            {"com.lanravo.util.LoginUtil", "mInstance"},
            {"com.lanravo.util.music.LanravoAudioController", "sInstance"},
            {"com.lanravo.util.FontManager", "sInstance"},
            {"com.lanravo.api.ApiCommon", "mApiCommon"},
            {"com.lanravo.activity.LoadingActivity", "mLoadingActivity"},
            {"com.lanravo.activity.home.HomeActivity", "sHomeActivity"},
            {"com.lanravo.activity.home.HomeActivity", "sReactInstanceManager"},
            {"com.lanravo.activity.home.HomeActivityHelper", "sActivity"},
            {"com.lanravo.react.modules.LanravoModule", "sInstance"},
            {"com.lanravo.push.PushRouter", "sLifeCycleMonitor"},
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
        resetSingletons();
        Bundle metaData = new Bundle();
        metaData.putString("lanravo_server_url", serverUrl);
        metaData.putString("lanravo_game_id", GAME_ID);
        metaData.putString("lanravo_production", "false");
        metaData.putString("lanravo_game_activity", GAME_ACTIVITY);
        setMetaData(metaData);
    }

    public static void setMetaData(Bundle metaData) {
        Application app = app();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = metaData;
        info.icon = android.R.drawable.sym_def_app_icon;
        // The game opts out of auto backup, so the SDK's backup-rules check has no rules file to read.
        info.flags &= ~ApplicationInfo.FLAG_ALLOW_BACKUP;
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
    }

    /**
     * Runs the main looper's clock forward in small steps (background HTTP calls post their
     * callbacks to it) until the condition holds, or fails after ten seconds.
     */
    public static void runUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }
}
