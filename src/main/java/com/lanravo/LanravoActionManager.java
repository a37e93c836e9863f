/*
 * Logs the user out in two phases. First it clears the progression cache, notifies the React side
 * (cancels sync matchmaking, sends a logout event, disconnects chat) and shows a progress dialog.
 * About a second later it wipes the database, the Firebase installation and messaging token, and
 * the general preferences, then exits the app or relaunches it. Only an AppCompatActivity context
 * gets the dialog and the exit or relaunch step.
 */
package com.lanravo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanravo.activity.RelaunchActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.progression.cache.ProgressionCache;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LanravoActionManager {
    @Inject
    public LanravoActionManager(){}


    private void notifyLogOutServices(Context context) {
        ProgressionCache.clearCache();
        LanravoModule.sendUserLogOutCancelSyncMatchmaking();
        if (context instanceof AppCompatActivity) {
            ProgressModalDialog.show(((AppCompatActivity) context).getSupportFragmentManager());
        }
        LanravoModule.sendUserLogOutEvent();
        LanravoModule.disconnectChat();
    }

    private void scheduleLocalDataClear(Context context) {
        // new Handler() binds to the calling thread's Looper, so logOut must run on a thread that
        // has one, such as the main thread; the clear runs after the logout notifications have
        // been sent.
        new Handler().postDelayed(() -> clearLocalData(context), 1000);
    }

    private void clearLocalData(Context context) {
        LanravoDBHelper database = LanravoDBHelper.getInstance(context);
        database.clearDB();
        LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(context);
        LanravoPreferences preferences = LanravoPreferences.instance(context);

        // A failed installation delete is only logged, and clearing goes on.
        try {
            FirebaseInstallations.getInstance().delete();
        } catch (Exception e) {
            ContraUtils.log(LanravoActionManager.class.getSimpleName(), "d", "Cannot delete instance ID");
        }

        FirebaseMessaging.getInstance().deleteToken();
        // Tutorial and first-run flags are set after the preferences are cleared, so the next
        // sign-in skips those screens.
        preferences.clearPrefs();
        userPreferences.setSeenFTUE(true);
        userPreferences.setSeenStoreTutorial(true);
        userPreferences.setSeenMainTutorial(true);
        userPreferences.setSeenCashTutorial(true);

        AppCompatActivity appCompatActivity = null;
        if (context instanceof AppCompatActivity) {
            appCompatActivity = (AppCompatActivity)context;
        }

        // For a context that is not an AppCompatActivity, data is cleared but the app neither
        // exits nor relaunches.
        if (appCompatActivity != null) {
            ProgressModalDialog.show(appCompatActivity.getSupportFragmentManager());
            exitOrRelaunch(appCompatActivity);
        }
    }

    public void logOut(Context context) {
        HomeActivity.forceRecreateReactRootView = true;
        notifyLogOutServices(context);
        this.scheduleLocalDataClear(context);
    }

    private void exitOrRelaunch(Activity activity) {
        LanravoPreferences preferences = LanravoPreferences.instance(activity);
        // Exits when preferences allow it; otherwise starts a fresh launch and finishes the
        // current activity.
        if (preferences.isExitAllowed()) {
            GameUtils.exitLanravo(activity);
        } else {
            RelaunchActivity.relaunch(activity);
            activity.finish();
        }
    }
}
