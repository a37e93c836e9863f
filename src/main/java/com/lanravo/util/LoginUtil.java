/*
 * Runs the sign-in flow for one activity: log in, load the user, reset local data, fetch settings,
 * then run the caller's finish or failure runnable. getInstance keeps one LoginUtil bound to the
 * latest activity, and its progress dialog and preference handles are shared by login and the
 * callback from mUserCallback. login calls apiClient.login, then getUser with mUserCallback, which
 * checks in, clears the database and global preferences, stores the user and loads settings before
 * running onFinish. loginWithAnonymousArchival first verifies the credentials, then archives the
 * stored anonymous user and calls login whatever the archive result. The static helpers detect an
 * app-disabled response, build an error dialog and open the home screen.
 */
package com.lanravo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.AppDisabledActivity;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.ErrorV2;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.tracking.TrackManager;
import com.lanravo.util.deeplink.DeepLinkUtil;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

public class LoginUtil {
    private UserApi userApi;
    private ApiClient apiClient;
    private LanravoPreferences prefGlobal;
    private LanravoApi lanravoApi;
    /**
     * The activity this instance was built for; getInstance compares against it by reference to
     * decide whether to rebuild.
     */
    private Activity activity;
    private ProgressDialog progress;
    private LanravoUserPreferences mPrefs;
    /**
     * Holds only the most recent instance; asking with another activity replaces it rather than
     * keeping one per activity.
     */
    private static LoginUtil mInstance;

    /**
     * Every handle, including the progress dialog, is created from the given activity, so the
     * instance is tied to that activity's context.
     */
    private LoginUtil(Activity activity) {
        this.activity = activity;
        apiClient = LanravoApplicationDelegate.getApiClient();
        userApi = apiClient.user();
        lanravoApi = apiClient.api();
        progress = new ProgressDialog(this.activity);
        mPrefs = LanravoUserPreferences.instance(this.activity);
        prefGlobal = LanravoPreferences.instance(this.activity);
    }

    /** Reports success to the callback with the given activity.*/
    private static void notifySuccess(LanravoCallback callback, FragmentActivity activity) {
        callback.success(activity);
    }

    /** Reports failure to the callback without an error.*/
    private static void notifyFailure(LanravoCallback callback) {
        // Passes a null error, so a postLoginCallback reached through login's failure path gets no
        // error object, unlike the credential-check failure path.
        callback.failure(null);
    }
    
    /**
     * Checks only that the database file exists; mUserCallback uses this so clearDB runs only when
     * there is a file to clear.
     */
    private boolean checkDatabase(Context context) {
        File databasePath = context.getDatabasePath("lanravo.db");
        return databasePath.exists();
    }

    /**
     * Builds the callback for getUser; onFinish runs only after both the user and the settings
     * requests succeed, and either failure dismisses the progress dialog, shows a toast and runs
     * onFailed.
     */
    public Callback<User> mUserCallback(final Context context, final Runnable onFinish, final Runnable onFailed, final boolean mustLaunch) {
        return new Callback<User>() {
            @Override
            public void success(final User user, Response response) {

                TrackManager.initTracker(activity.getApplicationContext());
                TrackManager.sendIdentityLinkEvent(user.getId(), true);
                LanravoPreferences.instance(context).setShouldForceSaveAccount(false);

                // The check-in is not awaited; its result is only logged and the rest of this
                // method continues at once.
                userApi.userCheckin(user.getId(), new UserApi.DummyRequest(), new LanravoCallback<Response>(null) {
                    @Override
                    public void success(Response response) {
                        ContraUtils.log(this.getClass().getSimpleName(), "i", "getUserCheckin success");
                    }

                    @Override
                    public void failure(LanravoError error) {

                        ContraUtils.log("LoginUtils", "e", error.getMessage());
                    }
                });

                // The local database and global preferences are reset before the new user and
                // launch flags are written to mPrefs.
                if (checkDatabase(context)) {
                    LanravoDBHelper.getInstance(context).clearDB();
                }
                LanravoPreferences.instance(context).clearPrefsExceptGrantInfoAndOtaConfig();
                LanravoModule.disableTutorialsForLogin(activity);
                mPrefs.updateUser(user);
                mPrefs.setFirstLaunch(false);
                mPrefs.setHasSeenFTUE(true);

                lanravoApi.getSettings(new Callback<SettingCell[]>() {
                    @Override
                    public void success(SettingCell[] settings, Response response) {
                        // Settings are fetched either way, but stored only when mustLaunch is
                        // true; onFinish still runs when it is false.
                        if(mustLaunch){
                            prefGlobal.updateSettings(settings);
                        }
                        onFinish.run();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // By this point the user and launch flags have already been saved, and
                        // this path does not roll them back.
                        progress.dismiss();
                        ContraUtils.log("LoginUtils", "e", error.getMessage());
                        Toast.makeText(activity, "Error: service unavailable",
                                Toast.LENGTH_SHORT).show();
                        onFailed.run();
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                progress.dismiss();
                ContraUtils.log("LoginUtils", "e", error.getMessage());
                Toast.makeText(activity, "Error: service unavailable",
                        Toast.LENGTH_SHORT).show();
                onFailed.run();
            }
        };
    }

    /**
     * Returns true only for a non-null response with status 400 whose body parses to an ErrorV2
     * with error "invalid_location", ignoring case; for example a 400 with "INVALID_LOCATION"
     * shows the app-disabled screen and returns true, while a 401 returns false without parsing
     * the body.
     */
    public static boolean checkAppDisabled(Response response) {
        ErrorV2 errorV2;
        if (response != null && response.getStatus() == 400 && (errorV2 = ErrorV2.fromResponse(response)) != null && errorV2.error.equalsIgnoreCase("invalid_location")) {
            AppDisabledActivity.displayAppDisabled(LanravoApplicationDelegate.getContext(), LanravoConstants.AppDisabledMode.INVALID_CURRENCY);
            return true;
        }
        return false;
    }

    /**
     * Only builds the dialog; the caller must show it, and the OK button just dismisses it.
     */
    public static AlertDialog getAlertDialog(Activity activity, String msg) {
        return new AlertDialog.Builder(activity)
                .setTitle("Error")
                .setMessage(msg)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * Marks the tutorial, first-launch and FTUE flags as done before launching, so the home screen
     * is opened as a returning user.
     */
    public static void launchHomeAfterSignInNoFtue(Activity activity, boolean finishActivity, boolean clearTop, boolean launchSso) {
        LanravoUserPreferences.instance(activity).setSeenMainTutorial(true);
        LanravoUserPreferences.instance(activity).setFirstLaunch(false);
        LanravoUserPreferences.instance(activity).setHasSeenFTUE(true);
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("USER_DID_LOGIN", true);
        if (launchSso) {
            intent.putExtra("LAUNCH_SSO", true);
        }
        // only the welcome and home screens are closed when a new home screen is launched
        if ((activity instanceof WelcomeActivity || activity instanceof HomeActivity) && finishActivity) {
            activity.finish();
        }
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
    }

    /**
     * Calls runOnNext exactly once on every path, either at once or after the server reply, so
     * callers can chain the next step on it.
     */
    public void checkDeferredFriendTournament(final Runnable runOnNext) {

        PreferencesManager.LanravoManager lanravoPreferencesManager = LanravoApplicationDelegate.getLanravoPreferencesManager();
        // A missing preferences manager is treated like a fresh install, so the server is still
        // asked.
        if(lanravoPreferencesManager != null && !lanravoPreferencesManager.isFreshInstall()){
            runOnNext.run();
            return;
        }

        ContraUtils.log(LoginUtil.class.getSimpleName(), "d", "Checking for deferred friend tournament");
        userApi.getUserDeferredFriendTournament(new Callback<UserApi.DeferredTournamentResponse>() {
            @Override
            public void success(UserApi.DeferredTournamentResponse deferredTournamentResponse, Response response) {

                // Both match_code and match_id are needed; if either is null no deep link is
                // processed, and the flow just continues.
                if (deferredTournamentResponse.match_code != null && deferredTournamentResponse.match_id != null) {
                    Intent intent = LanravoApplicationDelegate.getDeepLinkUtil().getDirectIntent(
                            null,
                            deferredTournamentResponse.match_id,
                            deferredTournamentResponse.match_code,
                            DeepLinkUtil.WRONG_GAME_DEEP_LINK_FT_JOIN);
                    LanravoApplicationDelegate.getDeepLinkUtil().processDeepLinkIntent(intent);
                }

                runOnNext.run();
            }

            @Override
            public void failure(RetrofitError error) {
                runOnNext.run();
            }
        });
    }

    public static LoginUtil getInstance(Activity activity){
        if(mInstance == null || mInstance.activity != activity){
            mInstance = new LoginUtil(activity);
        }

        return mInstance;
    }

    /**
     * Configures the spinner on the shared progress dialog; fragment is null when the activity is
     * not a FragmentActivity.
     */
    public void login(final String userName, final String password, final Runnable onFinish, final Runnable onFailed, final boolean mustLaunch, final boolean forceLogout) {

        progress.setMessage("Login in...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        FragmentActivity fragment = activity instanceof FragmentActivity ? (FragmentActivity) activity : null;

        LanravoCallback loginCallback = new LanravoCallback(fragment, false, false) {
            @Override
            public void success(Object activity) {
                // Clears the database when a different username was stored before; a matching or
                // absent stored username leaves it as is.
                if (mPrefs.getUsername() != null && !mPrefs.getUsername().equals(userName)) {
                    LanravoDBHelper.getInstance(LoginUtil.this.activity).clearDBOnExists();
                }

                userApi.getUser(mUserCallback(LoginUtil.this.activity, onFinish, onFailed, mustLaunch));
            }

            @Override
            public void failure(LanravoError error) {

                // An app-disabled response returns early, so onFailed is not run and no toast is
                // shown in that case.
                if (checkAppDisabled(error.getResponse())) {
                    return;
                }

                onFailed.run();

                String errorMessage = null;
                int duration;
                // Error kind is chosen from the message text: a message containing "400", such as
                // "400 Bad Request", gives the wrong-credentials text with a long toast, and
                // anything else is logged and gives the service-unavailable text with a short
                // toast.
                if (error.getMessage().contains("400")) {
                    errorMessage = "Please enter the correct user name/password";
                    duration = Toast.LENGTH_LONG;
                } else {
                    ContraUtils.log("LoginUtils", "e", error.getMessage());
                    errorMessage = "Error: service unavailable";
                    duration = Toast.LENGTH_SHORT;
                }

                Toast.makeText(activity, errorMessage, duration).show();
            }
        };
        // forceLogout is passed straight through to apiClient.login.
        apiClient.login(userName, password, loginCallback, forceLogout);
    }

    /**
     * Unlike login, this reports its result through postLoginCallback, whose success receives the
     * activity given here.
     */
    public void loginWithAnonymousArchival(final String username, final String password, final FragmentActivity activity,
                                           final boolean logoutCurrentUserOnFailure, final boolean mustLaunch, final LanravoCallback<Activity> postLoginCallback) {
        ApiClient apiClient = LanravoApplicationDelegate.getApiClient();
        final UserApi userApi = apiClient.user();
        // The user stored in preferences is treated as the anonymous account to archive; when none
        // is stored, this goes straight to login.
        final User anonUser = mPrefs.getUser();

        // if no anonymous user, simply log into the user
        if (anonUser == null) {
            ContraUtils.log("LoginUtils", "d", "No anonymous user to archive.");
            // logoutCurrentUserOnFailure is passed as login's forceLogout argument, and the two
            // runnables turn login's outcome into postLoginCallback success or failure(null).
            login(username, password, () -> notifySuccess(postLoginCallback, activity), () -> notifyFailure(postLoginCallback), mustLaunch, logoutCurrentUserOnFailure);
            return;
        }

        // verify the credentials first, so the anonymous user is not archived when the credentials are wrong
        LanravoCallback verifyCredentialsCb = new LanravoCallback(activity, false, false) {
            @Override
            public void success(Object result) {
                // once the credentials are verified, mark the anonymous user as archived
                // and then log in using the real info
                ContraUtils.log("LoginUtils", "d", "Login credentials validated, archiving anonymous user");

                final String anonUserId = anonUser.getId();
                UserApi.UserPatch userPatch = new UserApi.UserPatch();
                userPatch.archive_user = true;
                // Sets archive_user on the stored user's id; both outcomes below go on to the same
                // login call, so a failed archive never blocks sign-in.
                userApi.updateUser(anonUserId, userPatch, new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        ContraUtils.log("LoginUtils", "d", "Successfully marked user as anonymous: " + anonUserId);
                        login(username, password, () -> notifySuccess(postLoginCallback, activity), () -> notifyFailure(postLoginCallback), mustLaunch, logoutCurrentUserOnFailure);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // if archiving the anonymous user failed, still try to log in with the real info
                        ContraUtils.log("LoginUtils", "d", "Error while marking user as anonymous: " + error.getMessage());
                        login(username, password, () -> notifySuccess(postLoginCallback, activity), () -> notifyFailure(postLoginCallback), mustLaunch, logoutCurrentUserOnFailure);
                    }
                });
            }

            @Override
            public void failure(LanravoError error) {
                // if the credential check failed, pass the error along without archiving the anonymous user
                ContraUtils.log("LoginUtils", "d", "Failed to validate credentials, don't attempt login.");
                // The original error is forwarded here, and neither the archive nor login runs, so
                // the stored user stays unarchived.
                postLoginCallback.failure(error);
            }
        };
        // The credential check is the first network call of the chain; nothing is archived or
        // logged in until it succeeds.
        apiClient.verifyCredentials(username, password, verifyCredentialsCb);
    }


}
