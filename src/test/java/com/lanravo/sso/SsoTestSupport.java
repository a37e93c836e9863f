package com.lanravo.sso;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.lanravo.LanravoApplicationDelegate;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared set-up of the account store tests: a fresh process on a device with an ANDROID_ID. */
public final class SsoTestSupport {

    private SsoTestSupport() {
    }

    /** Starts the SDK's Dagger graph from an activity of the game, as the SDK's screens do. */
    public static Application freshProcess() throws Exception {
        resetSingletons("com.lanravo.LanravoApplicationDelegate", "com.lanravo.LanravoControlCenter",
                "com.lanravo.storage.LanravoPreferences", "com.lanravo.storage.LanravoUserPreferences",
                "com.lanravo.db.LanravoDBHelper", "com.lanravo.api.ApiCommon");
        relaunch();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("lanravo_game_id", "1234");
        // A device always has one; Robolectric's has none until it is set.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d12e4b786");
        LanravoApplicationDelegate.initDagger(Robolectric.buildActivity(Activity.class).setup().get());
        return app;
    }

    /** Forgets the account store's in-memory state, as a new launch of the game does. */
    public static void relaunch() throws Exception {
        resetSingletons("com.lanravo.sso.AccountAuthController", "com.lanravo.sso.LanravoAccount.LanravoAccountManager");
    }

    private static void resetSingletons(String... names) throws Exception {
        for (String name : names) {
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
