/*
 * Drives the entry screen: onCreate injects dependencies, then either shows a startup-error dialog
 * that exits, or requests storage write permission before checkUserState chooses between an SSO
 * sign-in and the WelcomeFragment. When stored accounts exist, the SSO FTUE flag is unset and the
 * intent is not marked as back from FTUE, promptSSO signs in silently for a single account outside
 * sandbox, or else shows an account picker. Both paths go through loginWithAnonymousArchival,
 * which forwards LoginUtil's result to one of two callbacks. setFragment swaps screens into
 * contents_container. Lifecycle methods start and stop background music and the event bus
 * registration.
 */
package com.lanravo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.SingletonBus;
import com.lanravo.api.LanravoCallback;
import com.lanravo.applovin.AppLovinManager;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.fragment.WelcomeFragment;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.User;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.sso.LanravoAccount.LanravoAccount;
import com.lanravo.sso.LanravoAccount.LanravoAccountPicker;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.CrashlyticsUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LoginUtil;
import com.lanravo.util.music.LanravoAudioController;

import dagger.BindsInstance;
import dagger.Module;
import dagger.Subcomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Scope;

import retrofit.LanravoError;

/*
 * WelcomeActivity.java
 *
 * Entry screen: signs in with a stored Lanravo SSO account when one is available,
 * otherwise shows the WelcomeFragment.
 *
 */
public class WelcomeActivity extends PassThroughActivity implements ForgotLoginDialog.ResetPasswordListener
        , LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, WelcomeActivity> {

    /**
     * Set by the subcomponent built in inject, so it can be used only after the first two calls of
     * onCreate.
     */
    @Inject CrashlyticsUtils mCrashlyticsUtils;

    public static final String SIGN_IN_EXISTING = "lanravo.sign_in_existing";
    public static final String WELCOME_ACTIVITY = "WELCOME_ACTIVITY";
    public static final String IS_DIALOG_SHOWED = "IS_DIALOG_SHOWED";
    public static final String IS_BACK_FROM_FTUE = "IS_BACK_FROM_FTUE";

    public User mUser;
    private LanravoUserPreferences mPref;
    private LanravoPreferences globalPref;
    private LoginUtil util;

    private LanravoAudioController lanravoAudioController;

    /**
     * Raised at the start of onDestroy, before super.onDestroy. It is volatile so a read from
     * another thread sees the change.
     */
    private volatile boolean isOnDestroyCalled = false;

    public boolean isOnDestroyCalled() {
        return isOnDestroyCalled;
    }

    /**
     * Built in inject from the application component and kept for the activity's lifetime.
     */
    private Component mWelcomeActivityComponent;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        // Injection runs before super.onCreate so injected fields, such as mPermissions used in
        // the permission check below, are set before the rest of onCreate reads them.
        LanravoApplicationDelegate.initDagger(this);
        inject(LanravoApplicationDelegate.getComponent(), this);

        super.onCreate(savedInstanceState);
        util = LoginUtil.getInstance(this);
        // Registration happens only here, while onStop unregisters and marks the bus paused.
        SingletonBus.INSTANCE.register(this);
        SingletonBus.INSTANCE.setPaused(false);
        mPref = LanravoUserPreferences.instance(this);

        globalPref = LanravoPreferences.instance(this);

        mUser = mPref.getUser();
        lanravoAudioController = LanravoAudioController.getInstance(this);

        // Null when the extra is absent. The null check and the size check below both lead to
        // normal startup.
        ArrayList<String> errors = getIntent().getStringArrayListExtra(STARTUP_ERRORS);

        // Startup errors take over the screen: the dialog's only button exits Lanravo, so no
        // permission request, sign-in or fragment is set up afterwards.
        if (errors != null && errors.size() > 0) {
            showErrorAlertDialogue(errors);
            return;
        }

        // Asks only when the permission is missing and has not been denied before, so after one
        // denial later launches go straight to checkUserState. Either way, checkUserState is
        // reached from the result callback or from the else branch.
        if (!mPermissions.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !globalPref.hasDeniedPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            mPermissions.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, (permission, granted) -> handlePermissionResult(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission, granted));
        } else {
            checkUserState();
        }
    }

    /**
     * Records a denial under requestedPermission so onCreate stops asking. It then continues to
     * checkUserState whether or not access was granted.
     */
    private void handlePermissionResult(String requestedPermission, String permission, boolean granted) {
        if (!granted) {
            globalPref.setHasDeniedPermission(requestedPermission, true);
        }

        checkUserState();
    }

    /**
     * Picks SSO only once. For example, two stored accounts, the flag false and no
     * IS_BACK_FROM_FTUE extra lead to promptSSO, which shows the picker. The flag is set right
     * after promptSSO returns, before any login finishes, so later launches show WelcomeFragment
     * even if this sign-in fails.
     */
    public void checkUserState() {
        Intent intent = getIntent();
        boolean isBackFromFtue = intent.getBooleanExtra(WelcomeActivity.IS_BACK_FROM_FTUE, false);

        boolean hasSeenFTUE = mLanravoUserPreferences.hasSeenFTUESSO();
        AccountAuthController controller = AccountAuthController.getInstance(this, true);

        if (!isBackFromFtue && controller.getAccountCount() >= 1 && !hasSeenFTUE) {
            promptSSO(controller);
            mLanravoUserPreferences.setHasSeenFTUESSO(true);
        } else {
            setFragment(WelcomeFragment.newInstance(), "SKZ_WELCOME_FRAGMENT");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Music starts on each onStart at full music and effect volume and is stopped again in
        // onStop.
        lanravoAudioController.playLanravoBackgroundMusic(this);
        lanravoAudioController.setLanravoMusicVolume(1.0f);
        lanravoAudioController.setSFXVolume(1.0f);
    }

    @Override
    public void onStop() {
        super.onStop();
        lanravoAudioController.stopLanravoBackgroundMusic();
        // A failing unregister is caught and printed so it does not escape onStop.
        try {
            SingletonBus.INSTANCE.unregister(this);
            SingletonBus.INSTANCE.setPaused(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only when the activity is created.
        AppUtils.warnIfSandbox(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The flag is raised before super.onDestroy so code checking isOnDestroyCalled sees it
        // while teardown runs. After that, the ad manager, the music player and any progress
        // dialog shown on the picker success path are released.
        isOnDestroyCalled = true;
        super.onDestroy();
        AppLovinManager.onDestroy();
        lanravoAudioController.destroyLanravoBackgroundMusic();
        ProgressModalDialog.dismiss(getSupportFragmentManager());

    }

    /**
     * Exits or relaunches while the sign in fragment is shown, otherwise exits after a short delay.
     */
    @Override
    public void onBackPressed() {
        // Uses the same tag that setFragment is given for SignInFragment.
        Fragment signInFragment = getSupportFragmentManager().findFragmentByTag("SKZ_SIGN_IN_FRAGMENT");
        if (signInFragment != null) {
            // we are in the sign in fragment, finish/relaunch
            if (LanravoPreferences.instance(this).isExitAllowed()) {
                GameUtils.exitLanravo(this);
            } else {
                RelaunchActivity.relaunch(this);
            }
            return;
        }

        // exit Lanravo after a 300ms delay
        GameUtils.exitLanravoWithDelay(this, 300);
    }

    /**
     * Cancelling the reset dialog falls back to the sign-in fragment.
     */
    private void launchForgotPassword() {
        ForgotLoginDialog forgotLoginDialog = ForgotLoginDialog.newInstance();
        forgotLoginDialog.setOnCancelRunnable(new Runnable() {
            @Override
            public void run() {
                setFragment(new SignInFragment(), "SKZ_SIGN_IN_FRAGMENT");
            }
        });
        forgotLoginDialog.show(getSupportFragmentManager(), "forgot_login_dialog");
    }

    @Override
    public void resetPasswordRequestSent() {
        // Called through ResetPasswordListener once ForgotLoginDialog reports the reset request as
        // sent, and shows a confirmation alert.
        GeneralAlertDialog.newInstance(R.string.skz_password_reset_sent, false, true, false).show(getSupportFragmentManager());
    }

    //Sets a fragment to be displayed and places it on the back stack
    private void setFragment(Fragment fragment, String tag) {
        // A destroyed activity gets no transaction, so late calls from login callbacks become
        // no-ops.
        if (isDestroyed()) {
            return;
        }

        // commitAllowingStateLoss lets a callback that fires after state is saved still swap the
        // fragment, though the change can be lost on restore. Every screen is pushed under the
        // same back-stack name.
        getSupportFragmentManager().beginTransaction().replace(R.id.contents_container, fragment, tag)
                .addToBackStack("welcome").commitAllowingStateLoss();
    }

    private void promptSSO(AccountAuthController controller) {
        //if there is only one Lanravo SSO account and we are in production environment, then proceed with a silent login
        if (controller.getAccountCount() == 1 && !globalPref.isSandboxEnvironment()) {
            // Its name serves as the email for both the credential lookup and the login.
            LanravoAccount ssoAccount = controller.getLanravoAccounts().get(0);
            loginWithAnonymousArchival(ssoAccount.getName(), controller.getUserCredential(ssoAccount.getName())
                    , mSsoAutomaticSignInCallback(this));
        } else {
            // The picker's result goes to handleSelectedAccount, where a null account resets the
            // FTUE flag and shows WelcomeFragment.
            LanravoAccountPicker.displayAccountPicker(this, new LanravoAccountPicker.AccountPickerHandler() {
                @Override
                public void completion(@Nullable LanravoAccount account) {
                    handleSelectedAccount(account);
                }
            });
        }
    }

    private void handleSelectedAccount(@Nullable final LanravoAccount account) {
        if (account == null) {
            // Marks FTUE as unseen before falling back to the welcome screen.
            mPref.setSeenFTUE(false);
            setFragment(WelcomeFragment.newInstance(), "SKZ_WELCOME_FRAGMENT");
        } else {
            AccountAuthController controller = AccountAuthController.getInstance(this);
            String email = account.getName();
            // Reads the password stored for that account, keyed by its name.
            String password = controller.getUserCredential(email);

            loginWithAnonymousArchival(email, password, mSsoAccountPickerCallback(this));
        }
    }

    /**
     * Used for an account chosen in the picker. On failure it offers password reset or manual
     * sign-in. On success it checks for a deferred friend tournament before opening home.
     */
    private LanravoCallback<Activity> mSsoAccountPickerCallback(final FragmentActivity activity) {
        return new LanravoCallback<Activity>(this, false, false) {
            @Override
            public void failure(final LanravoError lanravoError) {
                // When checkAppDisabled returns true, no dialog is shown here.
                if (LoginUtil.checkAppDisabled(lanravoError.getResponse())) {
                    return;
                }

                new AlertDialog.Builder(WelcomeActivity.this)
                        .setTitle(R.string.skz_sign_in_error_title)
                        .setMessage(R.string.skz_sign_in_error_prompt)
                        .setNegativeButton(R.string.skz_sign_in_error_forget, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                launchForgotPassword();
                            }
                        })
                        .setPositiveButton(R.string.skz_sign_in_okay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setFragment(new SignInFragment(), "SKZ_SIGN_IN_FRAGMENT");
                            }
                        }).create().show();

            }

            @Override
            public void success(final Activity activity) {
                AccountAuthController controller = AccountAuthController.getInstance(WelcomeActivity.this);
                // Home is opened only from inside this Runnable, so it waits until
                // checkDeferredFriendTournament calls it.
                util.checkDeferredFriendTournament(new Runnable() {
                    @Override
                    public void run() {
                        // This progress dialog is dismissed in onDestroy.
                        ProgressModalDialog.show(getSupportFragmentManager());
                        LoginUtil.launchHomeAfterSignInNoFtue(WelcomeActivity.this, true, false, true);
                    }
                });
            }
        };
    }

    /**
     * Used for the silent single-account login. Failure falls back to WelcomeFragment. Success
     * clears the pending account, opens home and refreshes the crash-report data.
     */
    private LanravoCallback<Activity> mSsoAutomaticSignInCallback(final FragmentActivity activity) {
        return new LanravoCallback<Activity>(this, false, false) {
            @Override
            public void failure(final LanravoError lanravoError) {
                ContraUtils.log(this.getClass().getSimpleName(), "e", "Welcome failed to login user");
                // In the event of a failure, set the right content for this Activity
                setFragment(WelcomeFragment.newInstance(), "SKZ_WELCOME_FRAGMENT");
            }

            @Override
            public void success(final Activity activity) {
                AccountAuthController controller = AccountAuthController.getInstance(WelcomeActivity.this);
                // Clear pending account as the pending account has been used to login
                controller.clearPendingAccount(WelcomeActivity.this);
                LoginUtil.launchHomeAfterSignInNoFtue(WelcomeActivity.this, true, false, true);
                mCrashlyticsUtils.updateCrashlyticsData();
            }
        };
    }

    /**
     * Forwards success and failure unchanged to postLoginCallback, so both SSO paths share one
     * login call.
     */
    private void loginWithAnonymousArchival(String email, String password, final LanravoCallback<Activity> postLoginCallback) {
        util.loginWithAnonymousArchival(email, password, this, true, true, new LanravoCallback<Activity>(this, false, false) {
            @Override
            public void failure(LanravoError error) {
                postLoginCallback.failure(error);
            }

            @Override
            public void success(Activity data) {
                postLoginCallback.success(data);
            }
        });
    }

    /**
     * Joins the list into lines: [a, b] prints as "[a, b]" and becomes "a", newline, " b", because
     * only brackets and commas are removed and the space after each comma stays. Brackets or
     * commas inside a message are stripped or split as well.
     */
    private void showErrorAlertDialogue (ArrayList<String> errors) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.skz_integration_menu_alert)
                .setMessage(getString(R.string.skz_integration_menu_failure_dialog) + "\n" + (errors.toString().replace("[", "").replace("]","").replace(",", "\n")))
                .setPositiveButton(R.string.skz_debug_menu_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GameUtils.exitLanravo(WelcomeActivity.this);
                    }
                })
                .show();
    }

    public static String EMULATOR_ERROR = "lanravo_emulator_error";
    /**
     * Key of the intent extra holding the string list read in onCreate.
     */
    public static String STARTUP_ERRORS = "lanravo_startup_errors";

    /**
     * The builder binds the activity itself as an instance and takes an ActivityModule, which
     * declares no bindings.
     */
    @WelcomeActivityScope
    @Subcomponent(modules = ActivityModule.class)
    public interface Component {
        void inject(WelcomeActivity welcomeActivity);

        interface Builder {
            Builder activityModule(ActivityModule module);

            Component build();

            @BindsInstance
            Builder welcomeActivity(WelcomeActivity activity);
        }
    }

    @Module
    public class ActivityModule {
    }

    /**
     * Scope for bindings that live as long as one WelcomeActivity component.
     */
    @Scope
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @interface WelcomeActivityScope {
    }

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent component, WelcomeActivity target) {
        mWelcomeActivityComponent = component.welcomeActivityBuilder().welcomeActivity(target).activityModule(new ActivityModule()).build();
        mWelcomeActivityComponent.inject(this);
    }
}
