package com.lanravo.sso;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.LanravoTestHost;
import com.lanravo.sso.LanravoAccount.LanravoAccountManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared set-up of the account store tests: a fresh process on a device with an ANDROID_ID. */
public final class SsoTestSupport {

    /**
     * Only static helpers; no instances.
     */
    private SsoTestSupport() {
    }

    /** Starts the SDK's Dagger graph from an activity of the game, as the SDK's screens do. */
    public static Application freshProcess() throws Exception {
        // Earlier tests leave singletons behind; clearing them first gives each test a new
        // process.
        LanravoTestHost.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        // A game id only, with no server url.
        LanravoTestHost.setMetaData(null, "1234", null);
        // A device always has one; Robolectric's has none until it is set.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d12e4b786");
        // The Dagger graph is built from an activity, not from the application.
        LanravoApplicationDelegate.initDagger(Robolectric.buildActivity(Activity.class).setup().get());
        return app;
    }

    /** Forgets the account store's in-memory state, as a new launch of the game does. */
    public static void relaunch() {
        // The fields are named as strings, so renaming them in these classes needs the same change
        // here.
        LanravoTestHost.setStatic(AccountAuthController.class, "mInstance", null);
        LanravoTestHost.setStatic(LanravoAccountManager.class, "instance", null);
    }
}
