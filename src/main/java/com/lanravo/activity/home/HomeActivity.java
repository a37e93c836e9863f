/*
 * Runs the home screen as a native shell around a React Native view. onCreate injects the Dagger
 * subcomponent, hands the activity to the Controller and builds the root view, then replays launch
 * extras and pending deep links. onResume and onPause pair the React host calls, bus registration
 * and Cognito session calls. Native screens are pushed into R.id.contents_container by navigateTo
 * and tracked in mPushedFragments, so clearFragments and the top-level destinations can drop them,
 * while the static emit helpers reach JavaScript through the shared static ReactInstanceManager. A
 * dialog that would be committed after onSaveInstanceState is held in deferredTransaction and run
 * on the next onResume.
 */
package com.lanravo.activity.home;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cardio.RNCardIOModule;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.soloader.SoLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lanravo.R;
import com.lanravo.LanravoActionManager;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.RelaunchActivity;
import com.lanravo.activity.LanravoInternalActivity;
import com.lanravo.activity.AppDisabledActivity;
import com.lanravo.api.SingletonBus;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.applovin.AppLovinManager;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.ContactUsFragment;
import com.lanravo.fragment.FriendsFragment;
import com.lanravo.fragment.GeneralTrophiesFragment;
import com.lanravo.fragment.HelpFragment;
import com.lanravo.fragment.PickAvatarFragment;
import com.lanravo.fragment.ReactHomeFragment;
import com.lanravo.fragment.ReactHomeFragment.Tab;
import com.lanravo.fragment.ReplayBetaFragment;
import com.lanravo.fragment.ShoutoutsFragment;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.fragment.TrophyHomeFragment;
import com.lanravo.fragment.VerifyEmailDialog;
import com.lanravo.fragment.WatchReplayFragment;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.PromoClaimedDialog;
import com.lanravo.fragment.dialog.SwitchAccounts;
import com.lanravo.fragment.dialog.UpdatePasswordDialog;
import com.lanravo.fragment.dialog.UpdateUsernameDialog;
import com.lanravo.model.AppLovinAdUnits;
import com.lanravo.model.Contact;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.PromoCode;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.push.PushMessage;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.push.PushRouter;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.LanravoReactBridge;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ApplicationBadgeManager;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.CrashlyticsUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LanravoConstants;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.UnityUtils;
import com.lanravo.util.UserUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;
import com.lanravo.util.music.LanravoAudioController;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import dagger.Binds;
import dagger.BindsInstance;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Scope;

import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * Host activity for the Lanravo home screen. It owns the React Native root view through the
 * injected Controller, routes push messages, deep links and named destinations to native fragments
 * or React events, and exposes the live instance statically through getHomeActivity(). Most
 * lifecycle callbacks return early when isUnityDestroyed() reports that the Unity host activity is
 * gone.
 */
public class HomeActivity extends LanravoInternalActivity implements ForgotLoginDialog.ResetPasswordListener,
        InAppNotification.NotificationCallback, DefaultHardwareBackBtnHandler,
        SharedPreferences.OnSharedPreferenceChangeListener, ReactInstanceManager.ReactInstanceEventListener,
        LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, HomeActivity> {

    private static final String TAG = "HomeActivity";

    /**
     * Bundle key under which the Trophies destination passes the chosen user id, always as a
     * string, to GeneralTrophiesFragment.
     */
    private static final String USER_ID = ".userID";

    /**
     * Extras key that onCreate writes into the launch bundle just before setupReactRootView,
     * carrying the static forceRecreateReactRootView flag to the controller.
     */
    public static final String FORCE_RECREATE_REACT_VIEW = "forceRecreateReactRootView";

    /**
     * Reset to false on every onResume that gets past the Unity check.
     */
    private static boolean hasMatchResult;
    /**
     * Set only by toggleWelcomeBackCheck when the launch extras ask for it. Being static, it
     * outlives this instance and is never set back to false in this class.
     */
    private static boolean sShouldCheckWelcomeBack = false;

    /**
     * Assigned at the very start of onCreate, before injection. onDestroy clears it only when it
     * still points at the instance being destroyed, so a newer instance that replaced it is kept.
     */
    private static HomeActivity sHomeActivity;

    /**
     * Static so the static emit helpers can reach JavaScript without an activity reference. It is
     * taken from the controller in onCreate; if onCreate returns early for Unity it is not
     * assigned, and the helpers then do nothing while it is null.
     */
    private static ReactInstanceManager sReactInstanceManager;

    /**
     * Set to true after the first checkForWelcomeBack call, even when no event was emitted because
     * React was not ready, so the welcome-back check runs at most once per process.
     */
    private static boolean sHasCheckedWelcomeBack = false;

    /**
     * Event name emitted through mReactController for the "FTinvite" destination, with the
     * destination's fragmentArgs as payload.
     */
    private static final String PRESENT_DEEPLINK_FRIEND_TOURNAMENT = "PresentDeeplinkFriendTournament";
    private static final String NAVIGATOR = "navigator";
    /**
     * Request code handed to the Play services error dialog when the availability check in
     * onResume fails.
     */
    private static final int GMS_REQUEST = 12345;
    /**
     * Request code whose RESULT_OK result in onActivityResult is stored through
     * LanravoContext.setReplayPermissions.
     */
    private static final int SCREEN_RECORDING_PERMISSION_CODE = 17;

    /**
     * True between onStart and onStop. Both methods leave it unchanged when the Unity activity is
     * gone.
     */
    static boolean isActive;
    /**
     * Written only by onHomeScreenMountChanged and read through isHomeScreenMounted.
     */
    private boolean mIsHomeScreenMounted;
    /**
     * True from onSaveInstanceState until the next onStart, onResume or onRestoreInstanceState.
     * showPromoCodeCongrats checks it because committing a dialog after state is saved throws
     * IllegalStateException.
     */
    private boolean mIsStateSaved = false;
    public static boolean mIsLandscape = false;
    public static boolean mIsGalaxyS8;
    /**
     * Guards fetchDeviceContacts, so a second request made while one is in progress is dropped
     * rather than queued. Both result paths reset it before invoking the callback.
     */
    private boolean mIsFetchingContacts;
    /**
     * React callback for the current contacts request. It is invoked error-first: a permission
     * marker with null, or null with the contact array.
     */
    private Callback mContactsCallback;
    /**
     * Context whose ContentResolver is used by the contacts query. It is replaced on each accepted
     * fetch request.
     */
    private ReactApplicationContext reactContext;
    // Lanravo internal music controller
    private LanravoAudioController lanravoAudioController;

    /**
     * Fragments shown through navigateTo or registered through addPushedFragment, so that
     * clearFragments can remove them later. It is created in onCreate after the Unity check, so it
     * stays null when that early return is taken.
     */
    private Set<Fragment> mPushedFragments;
    @Inject
    LanravoReactNativeController mReactController;
    @Inject
    LanravoApi mLanravoApi;
    @Inject
    UserApi mUserApi;
    @Inject
    LanravoActionManager mLanravoActionManager;
    @Inject
    PreferencesManager.LanravoManager mLanravoPreferences;
    @Inject
    CrashlyticsUtils mCrashlyticsUtils;
    @Inject
    DeepLinkUtil mDeepLinkUtil;
    @Inject
    PermissionUtils permissionUtils;

    /**
     * When set, receives permission results before the superclass does.
     */
    private PermissionListener listener;

    @Inject
    Controller mController;
    @Inject
    CognitoLifecycleOwner mCognitoLifecycleOwner;

    /**
     * Subcomponent built in inject. Keeping the reference keeps its scoped bindings, such as the
     * Controller, tied to this activity instance.
     */
    private Component mHomeActivityComponent;

    /**
     * Id shared by the notification builder and the channel, so local notifications post into the
     * channel created in sendLocalNotification.
     */
    private String CHANNEL_ID ="lanravoNotification";
    private String CHANNEL_NAME ="syncNotification";
    /**
     * Created lazily by initializeNotificationChannel on API 26 and above, and reused after that.
     */
    private NotificationChannel mChannel;
    /**
     * Set to true by onDestroy and cleared right after the next onCreate builds the root view, so
     * only the first instance created after a destroy passes true to setupReactRootView.
     */
    public static boolean forceRecreateReactRootView;

    /**
     * Entries are removed once their bitmap has loaded and the share chooser has been started.
     */
    final Set<Target> protectTargetsFromGarbage = new HashSet<>();

    /**
     * At most one pending UI action; a newer deferral replaces an older one. onResume runs it once
     * and clears it.
     */
    private Runnable deferredTransaction;
    private boolean isRegistered = false;
    /**
     * Makes setupBackground do its work once per instance, whichever of onCreate or
     * onReactContextInitialized first finds an active React context.
     */
    private boolean hasSetupBackground = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This breadcrumb is logged before anything else, so a crash later in setup still shows
        // that onCreate began.
        CrashlyticsUtils.instance().log("HomeActivity onCreate() called");
        // Native library loading must be initialized before any React Native code in this activity
        // runs.
        SoLoader.init(getApplicationContext(), false);

        //allow for use by static get()
        sHomeActivity = this;

        // The Dagger graph is built and this activity injected before super.onCreate, so fields
        // such as mController are already set when the superclass restores saved state and
        // fragments.
        LanravoApplicationDelegate.initDagger(this);
        inject(LanravoApplicationDelegate.getComponent(), this);

        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        // The controller is given the activity before any other controller call made below.
        mController.setActivity(this);
        // This listener is registered here and unregistered in onDestroy.
        LanravoUserPreferences.instance(this).registerOnSharedPreferenceChangeListener(this);
        lanravoAudioController = LanravoAudioController.getInstance(HomeActivity.this);
        LanravoAudioController.setSFXSound(R.raw.sound_win_skz);

        ContraUtils.log(TAG, "d", "onCreate HOME");

        // Returning here skips setContentView and all React setup. When the activity resumes,
        // onResume sees the same condition and restarts Unity.
        if (isUnityDestroyed()) {
            ContraUtils.log(TAG, "d", "onCreate skip for Unity");
            return;
        }

        // Clears the on-screen flag that handleSaveAccountFlow checks, so the forced save-account
        // flow can be shown again for this instance.
        mLanravoPreferences.setOnSaveAccountScreen(false);
        sReactInstanceManager = mController.getReactInstanceManager();
        // The same background update is called again from onStop.
        mController.updateOtaAndThemeOnBackground();

        // Only debug or developer builds turn on full logging for the com.amazonaws logger.
        if (mController.useDeveloperSupport()) {
            // Set Cognito logging to debug if this is a debug/dev build
            Logger.getLogger("com.amazonaws").setLevel(Level.ALL);
        }

        setContentView(R.layout.activity_home);

        // if plow
        if (bundle != null && String.valueOf(LanravoConstants.SUBMIT_SCORE).equals(String.valueOf(bundle.get("plow_type")))) {
            // sets the landscape orientation based on game orientation
            if (LanravoPreferences.instance(HomeActivity.this).getLanravoOrientation().equals("landscape")) {
                // The screen is landscape only when plow_type in the extras equals SUBMIT_SCORE
                // and the stored orientation is exactly "landscape". Every other launch, including
                // one with no extras, is portrait.
                HomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                HomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            HomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        mPushedFragments = new HashSet<>();

        //get replay settings
        mLanravoApi.getReplaySettings(replaySettingsCallback());

        PushRegistrationService.register(getApplicationContext());

        // A check-in is sent only when a user is stored, and both outcomes are only logged.
        if (mLanravoUserPreferences.getUser() != null) {
            mUserApi.userCheckin(mLanravoUserPreferences.getUser().getId(),
                    new UserApi.DummyRequest(),
                    new LanravoCallback<Response>(this, false) {
                        @Override
                        public void failure(LanravoError skzError) {
                            ContraUtils.log(TAG, "e", skzError, "getUserCheckin failure");
                        }

                        @Override
                        public void success(Response response) {
                            ContraUtils.log(TAG, "i", "getUserCheckin success");
                        }
                    });
        }

        // Both toggles read the extras before the launch flags are removed from the intent further
        // down.
        toggleFTUETutorialsForSSOUser(bundle);
        toggleWelcomeBackCheck(bundle);

        // The forced-recreate flag is copied only when extras exist. With no extras,
        // setupReactRootView receives null, and the flag is still cleared on the next line.
        if(bundle != null)
            bundle.putBoolean(FORCE_RECREATE_REACT_VIEW, forceRecreateReactRootView);

        // The root view is built with the original extras, so flags removed from the intent
        // afterwards are still visible to the controller here.
        mController.setupReactRootView(bundle);

        forceRecreateReactRootView = false;

        // Handles only launches whose plow_type differs from NO_PLOW, and only when stored
        // preferences allow suspending the home screen state.
        handleHomeScreenSuspensionForPLOW(bundle);

        // Covers the opposite case from the line above: a return whose plow_type equals NO_PLOW
        // un-suspends the home screen.
        handleRefreshForNonPLOW(bundle);

        //remove extras (if any) that were surpassed in other activities
        getIntent().removeExtra("USER_DID_LOGIN");
        // Along with USER_DID_LOGIN, these flags are consumed once, so a later read of the same
        // intent, for example on recreation, does not repeat the login or FTUE handling.
        getIntent().removeExtra("LAUNCH_SSO");
        getIntent().removeExtra("BEGIN_FTUE_MATCH");
        getIntent().removeExtra("FTUE_TOURNAMENT");

        setupPermanentNavMenu();
        setupBackground();

        mController.setupSystemUiVisibility(Build.MODEL);

        // A pending deep-link host takes priority over a pending deep-link intent. onResume
        // repeats this choice but passes true instead of false.
        if (mDeepLinkUtil.hasPendingDeepLinkHost()) {
            mDeepLinkUtil.processPendingDeepLinkHost(false);
        } else {
            mDeepLinkUtil.processPendingDeepLinkIntent(false);
        }

        mCrashlyticsUtils.updateCrashlyticsData();

        ContraUtils.log(TAG, "d", "onCreate HOME completed");
    }

    /**
     * The preferences instance is captured when the callback is built, so the success handler only
     * stores the settings and the beta flag and does not touch the activity.
     */
    private retrofit.Callback<ReplaySettings> replaySettingsCallback() {
        final LanravoPreferences prefGlobal = LanravoPreferences.instance(this);
        return new retrofit.Callback<ReplaySettings>() {
            @Override
            public void success(ReplaySettings replaySettings, Response response) {
                ContraUtils.log(TAG, "d", "Got replay settings: " + replaySettings.toString());
                prefGlobal.updateReplaySettings(replaySettings);
                prefGlobal.setReplayBetaEnabled(replaySettings.getBetaEnabled());
            }

            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log(TAG, "d", "No response for replay settings");
            }
        };
    }

    /**
     * A null bundle, or a missing or false flag, leaves the static flag as it was; this method can
     * only turn the check on.
     */
    private void toggleWelcomeBackCheck(@Nullable Bundle bundle) {
        if (bundle == null)
            return;

        if (bundle.getBoolean("SHOULD_CHECK_WELCOME_BACK", false)) {
            sShouldCheckWelcomeBack = true;
        }
    }

    /**
     * Tutorials are disabled only when the launch extras report a login.
     */
    private void toggleFTUETutorialsForSSOUser(@Nullable Bundle bundle) {
        if (bundle != null && bundle.getBoolean("USER_DID_LOGIN", false)) {
            LanravoModule.disableTutorialsForLogin(getApplicationContext());
        }
    }

    /**
     * Emits DisplayWelcomeBack with the current user id only when the check was requested, has not
     * run yet, React has an active catalyst instance and the intent has no plow_type extra. The
     * last line marks the check as done in all cases, so a call made before React is ready uses up
     * the one chance.
     */
    public void checkForWelcomeBack() {
        if (!sHasCheckedWelcomeBack && sShouldCheckWelcomeBack) {
            if (sReactInstanceManager != null
                    && sReactInstanceManager.getCurrentReactContext() != null
                    && sReactInstanceManager.getCurrentReactContext().hasActiveCatalystInstance()
                    && !getIntent().hasExtra("plow_type")) {
                WritableMap userMap = new WritableNativeMap();
                userMap.putString("userId", LanravoPreferences.instance(this).getCurrentUserId());
                HomeActivity.emitRCTDeviceEvent("DisplayWelcomeBack", userMap);
            }
        }
        sHasCheckedWelcomeBack = true;
    }

    /**
     * Only the presence of the key matters; its value is not checked.
     */
    public boolean isTutorialExists() {
        LanravoPreferences prefGlobal = LanravoPreferences.instance(this);
        return prefGlobal.getSettings().containsKey("tutorial_image_url");
    }

    /**
     * Low-profile mode dims the system bars rather than hiding them.
     */
    private void setupPermanentNavMenu() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * The background is set only after React has an active context, so a call made too early does
     * nothing and the later call from onReactContextInitialized does the work.
     */
    private void setupBackground() {
        if (sReactInstanceManager != null
                && sReactInstanceManager.getCurrentReactContext() != null
                && sReactInstanceManager.getCurrentReactContext().hasActiveCatalystInstance()
                && !hasSetupBackground) {
            hasSetupBackground = true;
            final ImageView backgroundContainer = (ImageView) byId(R.id.background_container);
            // A Drawable is applied directly and a Uri is loaded with Glide; any other returned
            // value leaves the container unchanged.
            Object backgroundObject = LanravoStyleManager.getBackground(this);

            if (backgroundObject instanceof Drawable) {
                backgroundContainer.setBackground((Drawable) backgroundObject);
            } else if (backgroundObject instanceof Uri) {
                // Loading with the application context means the Glide request is not tied to this
                // activity's lifecycle.
                Glide.with(backgroundContainer.getContext().getApplicationContext())
                        .load((Uri) backgroundObject)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(backgroundContainer);
            }
        }
    }

    /**
     * super.onDestroy runs first, and the flag, listener and music cleanup run even when the Unity
     * check below returns early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        forceRecreateReactRootView = true;
        LanravoUserPreferences.instance(this).unregisterOnSharedPreferenceChangeListener(this);
        lanravoAudioController.destroyLanravoBackgroundMusic();

        ContraUtils.log(TAG, "d", "onDestroy");
        CrashlyticsUtils.instance().log("HomeActivity onDestroy() called");

        if (isUnityDestroyed()) {
            ContraUtils.log(TAG, "d", "onDestroy skip for dead Unity");
            return;
        }

        // Only past the Unity check are the API reference dropped, push notifications cleared
        // under this object's lock, the static instance released and AppLovin torn down.
        mLanravoApi = null;
        synchronized (this) {
            mController.clearPushNotifications();
        }

        if (this == sHomeActivity) {
            sHomeActivity = null;
        }

        AppLovinManager.onDestroy();
    }

    /**
     * The listener removes itself after the first context is ready, so the welcome-back check and
     * background setup run once per registration.
     */
    @Override
    public void onReactContextInitialized(ReactContext context) {
        checkForWelcomeBack();
        sReactInstanceManager.removeReactInstanceEventListener(this);
        setupBackground();
    }

    /**
     * Called from a Handler callback, so the hop to the UI thread keeps the fragment work on the
     * main thread.
     */
    private void runWatchReplayOnUiThread(ReadableMap player1, ReadableMap player2, Match match, String source) {
        runOnUiThread(() -> presentWatchReplay(player1, player2, match, source));
    }

    /**
     * Dismisses the progress modal shown by gotoReplay. When both player maps are present they are
     * turned into a two-item player list; otherwise only the match is passed. The false argument
     * is the one the PLOW variant sets to true.
     */
    private void presentWatchReplay(ReadableMap player1, ReadableMap player2,
                                    Match match, String exitBehavior) {
        ProgressModalDialog.dismiss(getSupportFragmentManager());
        if (player1 != null && player2 != null) {
            ArrayList<Player> players = new ArrayList<>();
            players.add(Player.createFromReadableMap(player1));
            players.add(Player.createFromReadableMap(player2));
            navigateTo(WatchReplayFragment.newInstance(players, match, false, exitBehavior));
        } else {
            navigateTo(WatchReplayFragment.newInstance(match, false, exitBehavior));
        }
    }

    private void runPlowWatchReplayOnUiThread(ReadableMap player1, ReadableMap player2, Match match, String source) {
        runOnUiThread(() -> presentWatchReplayFromPlow(player1, player2, match, source));
    }

    /**
     * Same as presentWatchReplay, except that true is passed to WatchReplayFragment.newInstance.
     */
    private void presentWatchReplayFromPlow(ReadableMap player1, ReadableMap player2, Match match, String exitBehavior) {
        ProgressModalDialog.dismiss(getSupportFragmentManager());
        if (player1 != null && player2 != null) {
            ArrayList<Player> players = new ArrayList<>();
            players.add(Player.createFromReadableMap(player1));
            players.add(Player.createFromReadableMap(player2));
            navigateTo(WatchReplayFragment.newInstance(players, match, true, exitBehavior));
        } else {
            navigateTo(WatchReplayFragment.newInstance(match, true, exitBehavior));
        }
    }

    /**
     * The fragment leaves the tracked set only when hideFragment committed its removal. A failed
     * removal keeps it, so a later clearFragments tries again.
     */
    private void removePushedFragment(Fragment fragment) {
        if (hideFragment(fragment) && mPushedFragments.contains(fragment)) {
            mPushedFragments.remove(fragment);
        }
    }

    private void showSignIn(){
        SignInFragment.show(getSupportFragmentManager());
    }

    /**
     * Runs later as deferredTransaction from onResume. It also refreshes the user after showing
     * the dialog.
     */
    private void showPromoClaimedDialog(final PromoClaimedDialog dialog) {
        dialog.show(getSupportFragmentManager(), "claimed");
        UserUtils.updateUser(this);
    }

    private void applyInitialUiVisibility() {
        mController.setInitialUiVisibility(Build.MODEL);
    }

    /**
     * Uses reflection on the platform's hidden WindowManagerGlobal to list every window root view
     * and takes the last one as the topmost, which can be a dialog above this activity. Any
     * reflection failure falls back to this activity's decor view.
     */
    private View getTopMostRootView() {
        View topMostRootView;

        try {
            Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getInstanceMethod = windowManagerGlobalClass.getMethod("getInstance");
            Method getViewRootNamesMethod = windowManagerGlobalClass.getMethod("getViewRootNames");
            Method getRootViewMethod = windowManagerGlobalClass.getMethod("getRootView", String.class);

            Object windowManagerGlobal = getInstanceMethod.invoke(null);
            String[] rootViewNames = (String[]) getViewRootNamesMethod.invoke(windowManagerGlobal);

            View[] rootViews = new View[rootViewNames.length];
            for (int i = 0; i < rootViewNames.length; i++) {
                rootViews[i] = (View) getRootViewMethod.invoke(windowManagerGlobal, rootViewNames[i]);
                ContraUtils.log(TAG, "d", "Found root view: " + rootViewNames[i] + ": " + rootViews[i]);
            }

            //the last one will be the uppermost view
            topMostRootView = rootViews[rootViews.length - 1];
        } catch (Exception e) {
            e.printStackTrace();
            topMostRootView = getWindow().getDecorView().getRootView();
        }

        return topMostRootView;
    }

    /**
     * Returns null when the bitmap capture or file creation throws, and the Throwable is only
     * printed. A failed JPEG write still returns the created file.
     */
    private File takeScreenshot() {
        File tempFile = null;
        try {
            View rootView = getTopMostRootView();

            // The drawing cache exists only while it is enabled, so the bitmap is created before
            // the cache is turned off.
            rootView.setDrawingCacheEnabled(true);
            Bitmap b = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);
            tempFile = getLanravoFileDirectory();

            compressBitmapToFile(tempFile, b);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return tempFile;
    }

    private File getImageFile(String imageUrl) {
        if (imageUrl.substring(0, 4).equals("file")) {
            // strip the "file://" scheme
            imageUrl = imageUrl.substring(7);
        } else if (!imageUrl.substring(0, 4).equals("http")) {
            ContraUtils.log(TAG, "w", "file not found; did this url go through ImageHelperModule?");
        }
        return new File(imageUrl);
    }

    /**
     * Creates a new uniquely named "Lanravo…jpg" under cacheDir/lanravo_images, making the directory
     * if needed. Returns null if creation fails.
     */
    private File getLanravoFileDirectory(){
        //set the file for the share intent
        File tempFile = null;
        try {
            File cacheFileDirectory = new File(getApplicationContext().getCacheDir(), "lanravo_images");
            if(!cacheFileDirectory.exists()) {
                cacheFileDirectory.mkdirs();
            }
            tempFile = File.createTempFile("Lanravo",".jpg",cacheFileDirectory);
        } catch (Exception e){
            e.printStackTrace();
        }

        return tempFile;
    }

    /**
     * Writes the bitmap as a JPEG at quality 90. An IOException is logged and not passed to the
     * caller.
     */
    private void compressBitmapToFile(File file, Bitmap bmp) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            ContraUtils.log(TAG,"e",e,"error on compressBitmapToFile");
        }
    }

    /**
     * Three sources are possible: a screenshot, an image URL, or no image. A URL that does not
     * start with "http" is read from disk, while an http or https URL goes to the remote path.
     * With no image and no screenshot, the share intent carries only subject and text.
     */
    public void presentShareView(String title, String message, String text, String imageUrl,
                                 boolean shouldTakeScreenshot) {
        boolean hasImage = imageUrl != null && !imageUrl.equals("");
        File imageFile = null;
        boolean isLocalImage;
        if (shouldTakeScreenshot) {
            imageFile = takeScreenshot();
            isLocalImage = true;
        } else if (hasImage) {
            isLocalImage = !imageUrl.substring(0, 4).equals("http");
            if (isLocalImage) {
                imageFile = getImageFile(imageUrl);
            }
        } else {
            isLocalImage = true;
        }

        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // The wildcard type lets apps that accept either text or images appear in the chooser.
            sendIntent.setType("*/*");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            if (hasImage && imageFile == null && !isLocalImage) {
                // remote images are downloaded before sharing
                presentShareViewForRemoteImage(title, message, text, imageUrl);
                return;
            }
            if (imageFile != null) {
                // The FileProvider authority is the package name plus ".com.lanravo.fileprovider"
                // and must match a provider declared for the app. Otherwise getUriForFile throws,
                // which the catch below absorbs, and nothing is shared.
                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                        getPackageName() + ".com.lanravo.fileprovider", imageFile));
            }
            // The read grant lets the receiving app open the content Uri without storage
            // permission of its own.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sendIntent, "Share image using"));
            imageFile.deleteOnExit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picasso delivers the bitmap to the Target. The bitmap is then inserted into the device
     * MediaStore, and that content Uri is what gets shared, so a downloaded image ends up in the
     * shared media collection.
     */
    private void loadRemoteImageForShare(final String subject, final String message, String sharedImageURL) {
        final Target target = new Target() {
            @Override
            public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from){
                String insertedImageURL = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "SomeText", null);
                Uri bmpUri = Uri.parse(insertedImageURL);

                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("*/*");
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(sendIntent, "Share image using"));
                // The strong reference is dropped only after a successful load; the failure
                // callback does nothing.
                protectTargetsFromGarbage.remove(this);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // keep a strong reference so the target is not collected before loading finishes
        protectTargetsFromGarbage.add(target);
        Picasso.get()
                .load(sharedImageURL)
                .into(target);

    }

    /**
     * Picasso requests are started from the main thread, so the load is posted to the UI thread.
     */
    private void presentShareViewForRemoteImage(final String title, final String message, final String text, final String imageUrl) {
        runOnUiThread(() -> loadRemoteImageForShare(title, message, imageUrl));
    }

    /**
     * Walks the fragments from the last added to the first. The first visible BackStackMonitor
     * that consumes the press stops the walk; hidden or non-monitor fragments are skipped.
     */
    private boolean checkBackMonitors() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);

            if (fragment != null && fragment.isVisible() && fragment instanceof BackStackMonitor) {
                if (((BackStackMonitor) fragment).onBackPressed()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Order of handling: visible fragment monitors, then the native back stack, then React, and
     * the framework default only when there is no React manager.
     */
    @Override
    public void onBackPressed() {
        if (checkBackMonitors()) {
            return;
        }

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Popping the last native entry uncovers the React home screen, so home-appearance
            // handling runs before the pop.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                homeActivityIsAppearing();
            }
            getSupportFragmentManager().popBackStack();
        } else {
            if (sReactInstanceManager != null) {
                sReactInstanceManager.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The profile request is made only when a user is stored. It ignores its result; only the
     * request itself is made.
     */
    public void homeActivityIsAppearing() {
        // React hears that home appeared even when no user is stored.
        LanravoModule.sendHomeScreenDidAppear();
        User user = LanravoUserPreferences.instance(HomeActivity.this).getUser();
        if (user == null) {
            return;
        }
        mUserApi.getUserProfile(user.getId(), new retrofit.Callback<UserProfile>() {
            @Override
            public void success(UserProfile profile, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Reached when React does not consume the back press. At the root, with no native entries, the
     * user leaves Lanravo after a 300 ms delay and chat is disconnected first.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            LanravoModule.disconnectChat();
            GameUtils.exitLanravoWithDelay(this, 300);
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Must be called on a thread with a Looper, since Handler() binds to the calling thread. The
     * progress modal shows at once, and the replay is presented 300 ms later on the UI thread,
     * where the modal is dismissed.
     */
    public void gotoReplay(Match match, ReadableMap player1, ReadableMap player2, String exitBehaviorName) {
        ProgressModalDialog.show(getSupportFragmentManager());
        // short delay before presenting the replay
        new Handler().postDelayed(() ->
                runWatchReplayOnUiThread(player1, player2, match, exitBehaviorName)
                , 300);
    }

    /**
     * Same timing as gotoReplay, but it ends in the PLOW presentation.
     */
    public void gotoReplayFromPLOW(Match match, ReadableMap player1, ReadableMap player2, String exitBehaviorName) {
        ProgressModalDialog.show(getSupportFragmentManager());
        // short delay before presenting the replay
        new Handler().postDelayed(() ->
                        runPlowWatchReplayOnUiThread(player1, player2, match, exitBehaviorName)
                , 300);
    }

    /**
     * Runs only when the server forces a save-account step and that screen is not already showing,
     * which onCreate resets to false. The props are fixed: minimum age 18, no navigation, email
     * check on, verify-email step off. The final argument is passed through to LanravoModule.
     */
    public void handleSaveAccountFlow() {
        LanravoPreferences prefGlobal = LanravoPreferences.instance(this);
        if (prefGlobal.shouldForceSaveAccount() && !prefGlobal.onSaveAccountScreen()) {
            //Props
            WritableMap userProps = Arguments.createMap();
            userProps.putInt("minimumAge", 18);
            userProps.putString("titleText", "Enter Your Date of Birth");

            //Navigation
            WritableMap navigationProps = Arguments.createMap();
            navigationProps.putBoolean("shouldShowNavigation", false);
            navigationProps.putBoolean("shouldShowOTANavBar", true);
            navigationProps.putBoolean("shouldCheckEmail", true);
            navigationProps.putBoolean("userDeposit", false);
            navigationProps.putBoolean("inPurchaseVCFlow", false);

            WritableMap verifyEmailProps = Arguments.createMap();
            verifyEmailProps.putBoolean("shouldCheckEmailVerify", false);
            verifyEmailProps.putBoolean("shouldShowOTANavBar", false);

            //Show the flow, pass the props to react
            LanravoModule.displaySaveAccountFlow(userProps, navigationProps, verifyEmailProps, null, 3000);
        }
    }

    /**
     * Uses commitAllowingStateLoss, so removal also works after onSaveInstanceState. It returns
     * false for a null fragment or when the transaction throws.
     */
    private boolean hideFragment(Fragment fragment) {
        try {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            if (fragment != null) {
                trans.remove(fragment);
                trans.commitAllowingStateLoss();
                return true;
            }
        } catch (Exception e) {
            ContraUtils.log(TAG, "w", "Clear fragment failed: " + e.getMessage());
        }
        return false;
    }

    /**
     * Iterates over a copy because runOnUiThread runs the removal at once when already on the UI
     * thread, which would otherwise change mPushedFragments during the loop.
     */
    public void clearFragments() {
        for (Fragment fragment : new HashSet<>(mPushedFragments)) {
            runOnUiThread(() -> removePushedFragment(fragment));
        }
    }

    public void gotoHome() {
        clearFragments();
    }

    public void navigateHome() {
        navigateHomeToTab(Tab.HOME);
    }

    /**
     * Pops the Home Activity's back stack on the main thread.
     */
    private void popBackStackHome() {
        try {
            new Handler(Looper.getMainLooper()).post(this::popHomeBackStack);
        } catch (IllegalStateException e) {
            ContraUtils.log(TAG, "e", "Error on checking state");
        }
    }

    /**
     * Pops every entry above the back-stack entry named "home" and keeps that entry. navigateTo
     * adds entries without a name, so this pops only when some other transaction added an entry
     * named "home".
     */
    private void popHomeBackStack() {
        getSupportFragmentManager().popBackStackImmediate("home", 0);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /**
     * The badge is the sum of three numbers: unread support messages (zero with no stored user),
     * unclaimed trophies, and one more when an LTO should show. For example 2 messages, 3 trophies
     * and a pending LTO give 6.
     */
    private void updateAppBadgeCount() {
        int unreadMessages = mLanravoUserPreferences.getUser()==null?0:mLanravoUserPreferences.getUser().getUnreadSupportMessageCount();
        int unopenedTrophies= mLanravoUserPreferences.getUnclaimedTrophies();
        int showLTO = mLanravoUserPreferences.getShouldShowLTO() ? 1:0;
        int appBadgeCount = unreadMessages +unopenedTrophies+showLTO;
        ApplicationBadgeManager.setAppBadgeCount(getApplicationContext(), appBadgeCount);
    }

    /**
     * mIsStateSaved is cleared before anything else, so the deferred dialog run further down is
     * not deferred again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsStateSaved=false;
        AppUtils.warnIfSandbox(this);

        ContraUtils.log(TAG, "d", "onResume");
        CrashlyticsUtils.instance().log("HomeActivity onResume() called");

        // When the Unity host is gone, this instance is replaced by a restarted Unity activity
        // rather than resumed.
        if(isUnityDestroyed()){
            ContraUtils.log(TAG, "d", "onResume skip for Unity");
            exitLanravoAndRebootUnity();
            return;
        }

        // React must be told about host resume before any events are emitted further down.
        if (sReactInstanceManager != null) {
            sReactInstanceManager.onHostResume(this, this);
        }

        mCognitoLifecycleOwner.onResumeSession();

        mController.updatePayPalContext(this);
        updateGameSettings();

        ContraUtils.log(TAG, "d", "RESUME HOME SCREEN");
        hasMatchResult = false;

        /*-----Check for Google Play Services-----*/
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(HomeActivity.this);
        if (code == ConnectionResult.SUCCESS) {
            ContraUtils.log(TAG, "d", getResources().getString(R.string.skz_sign_in_google_services_available));
        } else {
            GooglePlayServicesUtil.getErrorDialog(code, HomeActivity.this, GMS_REQUEST);
        }

        // Both buses are registered here and unregistered in onPause, so @Subscribe methods such
        // as onPushAvailable receive events only while the activity is resumed.
        SingletonBus.INSTANCE.register(this);
        SingletonBus.INSTANCE.setPaused(false);
        PushRouter.PUSH_MESSAGE_BUS.register(this);

        // Stored notifications are handled before the intent's own push bundle.
        mController.handleStoredNotifications();
        // We look at the current intent extras to check for a pending push message or local notification
        handleLaunchIntent(getIntent());

        // Runs a dialog that was deferred while instance state was saved, now that committing is
        // allowed again.
        if(deferredTransaction !=null) {
            deferredTransaction.run();
            deferredTransaction =null;
        }

        // Routes by the launch extras once: they are removed afterwards, so a later resume stays
        // where the user went. "cash" and "z" both open the store tab, and "ticketz" opens the
        // Ticketz screen. Comparison ignores case.
        if (HomeActivity.this.getIntent().getExtras()!=null){
            //Check if we should be in the store view and route to proper tab
            if (HomeActivity.this.getIntent().getExtras().getBoolean("isLaunchStore", false)){
                ReactHomeFragment.switchToTab(Tab.STORE, true);
            } else if(HomeActivity.this.getIntent().getExtras().getString("tag_balance","").equalsIgnoreCase("cash")){
                ReactHomeFragment.switchToTab(Tab.STORE, true);
            }else if(HomeActivity.this.getIntent().getExtras().getString("tag_balance","").equalsIgnoreCase("z")){
                ReactHomeFragment.switchToTab(Tab.STORE, true);
            }else if(HomeActivity.this.getIntent().getExtras().getString("tag_balance","").equalsIgnoreCase("ticketz")){
                LanravoModule.pushTicketzOTA();
            }
            getIntent().removeExtra(LanravoConstants.IS_LAUNCH_STORE);
            getIntent().removeExtra(LanravoConstants.BALANCE_TAG);
        }

        //Check User's Age Validity
        handleSaveAccountFlow();

        if (mDeepLinkUtil.hasPendingDeepLinkHost()) {
            mDeepLinkUtil.processPendingDeepLinkHost(true);
        } else {
            mDeepLinkUtil.processPendingDeepLinkIntent(true);
        }
    }

    /**
     * Returns true only for a Unity game whose Unity activity is missing, finishing or destroyed;
     * non-Unity games always get false. Most lifecycle methods check this before doing their own
     * work.
     */
    private boolean isUnityDestroyed(){
        LanravoPreferences prefGlobal = LanravoPreferences.instance(this);

        // check if we have a unity activity that was destroyed
        if (prefGlobal.isUnity()) {
            Activity act = UnityUtils.getUnityActivity();

            ContraUtils.log(TAG, "d", String.format("Unity Activity %s", act));

            if (act == null || act.isFinishing() || act.isDestroyed()) {
                // problem - activity was killed or destroyed
                if (act != null) {
                    ContraUtils.log(TAG, "d", String.format("Activity %s", act.toString()));
                    ContraUtils.log(TAG, "d", String.format("act.isFinishing() %b", act.isFinishing()));
                    ContraUtils.log(TAG, "d", String.format("act.isDestroyed() %b", act.isDestroyed()));
                } else {
                    ContraUtils.log(TAG, "d", "Activity was null, reboot Unity");
                }
                ContraUtils.log(TAG, "d", "Unity activity broken, return true");
                return true;
            }
            ContraUtils.log(TAG, "d", "Unity Activity was fetched, continue");
        } else {
            ContraUtils.log(TAG, "d", "Not A Unity Game");
        }
        return false;
    }

    /**
     * Restarting is delayed 300 ms on a Handler bound to the calling thread, here the main thread,
     * so it runs after onResume returns.
     */
    private void exitLanravoAndRebootUnity(){
        ContraUtils.log(TAG, "d", "Exit lanravo, start Unity");

        new Handler().postDelayed(() -> startUnityAndFinish(HomeActivity.this), 300);
    }

    /**
     * Unity is started before this activity finishes, and the fade transition replaces the default
     * animation.
     */
    private static void startUnityAndFinish(HomeActivity homeActivity) {
        ContraUtils.log(TAG, "d", "Exit lanravo runnable, start Unity");
        GameUtils.startUnityActivity(homeActivity);
        homeActivity.finish();
        homeActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Clearing the flag here lets dialogs be shown right after state restore.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mIsStateSaved = false;
        ContraUtils.log(TAG, "d", "onRestoreInstanceState");
        CrashlyticsUtils.instance().log("HomeActivity onRestoreInstanceState() called");
    }

    /**
     * super runs first so that the flag is set only once the state has actually been saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mIsStateSaved = true;
        ContraUtils.log(TAG, "d", "onSaveInstanceState");
        CrashlyticsUtils.instance().log("HomeActivity onSaveInstanceState() called");
    }

    /**
     * The new intent is handled directly, because getIntent() still returns the intent that
     * started the activity unless setIntent is called.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        CrashlyticsUtils.instance().log("HomeActivity onNewIntent() called");
        super.onNewIntent(intent);
        if (intent != null) {
            ContraUtils.log(TAG, "d", String.format("onNewIntent %s", intent.toString()));
        }
        handleLaunchIntent(intent);
    }

    /**
     * A push bundle takes priority over the local-notification flag. The bundle is removed before
     * it is routed, so the same intent read again on a later resume does not route it twice.
     */
    private void handleLaunchIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        if (intent.hasExtra("pushMessageBundle")) {
            //we have a push message/deep link deferred from an earlier call

            Bundle pushMessageBundle = intent.getBundleExtra("pushMessageBundle");
            PushMessage pushMessage = PushMessage.unwrapFrom(pushMessageBundle);
            intent.removeExtra("pushMessageBundle");
            mController.handlePushMessageDeepLink(pushMessage);
        } else if (intent.hasExtra("SYNC_LOCAL_NOTIFICATION")
                && intent.getBooleanExtra("SYNC_LOCAL_NOTIFICATION", false)) {
            // Local notifications from sendLocalNotification set this flag, so tapping one
            // switches React to the PLAY tab.
            emitRCTDeviceEvent("switchToTab", "PLAY");
        }
    }

    /**
     * Tracks a fragment shown by other code so clearFragments removes it too.
     */
    public void addPushedFragment(Fragment fragment) {
        mPushedFragments.add(fragment);
    }

    /**
     * The fragment is tracked before it is committed. It replaces what is in contents_container,
     * gets an unnamed back-stack entry, and is committed with state loss allowed so it also works
     * after onSaveInstanceState. The four animations are enter, exit, pop-enter and pop-exit in
     * that order.
     */
    @Override
    public void navigateTo(Fragment fragment) {
        mPushedFragments.add(fragment);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction
                .addToBackStack(null)
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_qtr_left,
                        R.anim.slide_in_qtr_left, R.anim.slide_out_right)
                .replace(R.id.contents_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Clears native screens, then the React navigator, then switches the tab. The native pop is
     * posted to the main looper, so it runs after this method returns.
     */
    public void navigateHomeToTab(final Tab tab) {
        popBackStackHome();
        // Pop the React main navigator back to its root
        emitRCTDeviceEvent("PopMainNavigatorToRoot");
        ReactHomeFragment.switchToTab(tab, false);
    }

    // react native push messages
    @Override
    public void navigatePushMessage(PushMessage pushMessage) {
        // Every push first clears the native back stack and un-suspends the home screen, even for
        // navigation values that are not recognised.
        popBackStackHome();
        LanravoModule.suspendHomeScreenState(false);
        String destination;

        // A null message, a null navigation, or an empty deepLinkUrl all fall back to the Home tab
        // and dismiss any progress modal.
        if (pushMessage == null || (pushMessage.navigation == null || pushMessage.deepLinkUrl.equals(""))) {
            navigateHomeToTab(Tab.HOME);
            ProgressModalDialog.dismiss(getSupportFragmentManager());
            return;
        }

        String navigation = pushMessage.navigation;
        switch (navigation) {
            case "chat":
                destination = "1";
                break;
            case "invite":
                destination = "3";
                break;
            case "store":
                destination = "2";
                break;
            case "promo":
                destination = "6";
                break;
            case "ticketz":
                destination = "9";
                break;
            case "fastMatch":
                destination = "10";
                break;
            case "joinTournament":
                destination = "8";
                break;
            case "news":
                destination = "7";
                break;
            case "tournament":
                destination = "5";
                break;
            case "trophies":
                destination = "4";
                break;
            case "leaderboard":
                destination = "0";
                break;
            // unknown navigation targets are ignored
            default:
                destination = "-1";
                break;
        }

        // The navigation name is turned into a code and then dispatched. An unknown name maps to
        // "-1", which matches no case, so nothing else happens. For example "promo" with a
        // deepLinkUrl ending in "?code=ABC" gives "6", which emits redeemPromoCode with "ABC".
        switch (Integer.parseInt(destination)) {
            case 0: // LEADERBOARD
                navigateHomeToTab(Tab.LEAGUES);
                break;
            case 1: // CHAT
                WritableNativeMap chatPayload = new WritableNativeMap();
                // The chat room is chosen by the controller from the push message and sent to
                // React with isNotification set.
                String chatRoom = mController.getChatRoom(pushMessage);
                chatPayload.putString("chatRoomName", chatRoom);
                chatPayload.putBoolean("isNotification", true);
                HomeActivity.emitRCTDeviceEvent("ShowChatMenu", chatPayload);
                break;
            case 2: //STORE
                navigateHomeToTab(Tab.STORE);
                break;
            case 3: //INVITE
                navigateTo(new FriendsFragment());
                break;
            case 4: // TROPHIES
                LanravoModule.sendShowTrophies(null);
                break;
            case 5: // TOURNAMENT
                navigateHomeToTab(Tab.PLAY);
                break;
            case 6: //PROMO
                String promocodeUrl = pushMessage.deepLinkUrl;
                Uri codeUri = Uri.parse(promocodeUrl);
                String promocode = codeUri.getQueryParameter("code");
                emitRCTDeviceEvent("redeemPromoCode", promocode);
                break;
            case 7: //NEWS
                emitRCTDeviceEvent("LaunchLanravoNews");
                break;
            case 8: //JOIN_TOURNAMENT
                // The tournament join flow gets only the templateId query parameter, which is null
                // when the link lacks it.
                String tournamentDeepLinkUrl = pushMessage.deepLinkUrl;
                Uri tournamentDeepLinkUri = Uri.parse(tournamentDeepLinkUrl);
                String ftueTemplateId = tournamentDeepLinkUri.getQueryParameter("templateId");

                WritableNativeMap ftueMap = new WritableNativeMap();
                ftueMap.putString("templateId", ftueTemplateId);

                LanravoModule.beginTournamentJoinFlow(ftueMap);
                break;
            case 9: //TICKETZ
                // Only the prizeId query parameter is forwarded to the Ticketz screen.
                String ticketzDeepLinkUrl = pushMessage.deepLinkUrl;
                Uri ticketzDLUri = Uri.parse(ticketzDeepLinkUrl);
                String prizeId = ticketzDLUri.getQueryParameter("prizeId");

                WritableNativeMap ticketzMap = new WritableNativeMap();
                ticketzMap.putString("prizeId", prizeId);

                LanravoModule.pushTicketzOTA(ticketzMap);
                break;
            case 10: //FAST MATCH
                emitRCTDeviceEvent("ShowFastMatch");
                break;
        }
    }

    /**
     * Names of top-level screens first drop the tracked native fragments and then hand over to
     * React. Names of native screens push a fragment with navigateTo, and a few open dialogs or
     * call LanravoModule. Any other name is tried as a fully qualified fragment class.
     */
    public void gotoDestination(String destinationName, ReadableMap destinationParams, ReadableMap fragmentArgs) {
        switch (destinationName) {
            case "Stream":
                clearFragments();
                break;
            case "Home":
                clearFragments();
                ReactHomeFragment.switchToTab(Tab.HOME);
                break;
            case "Leagues":
                clearFragments();
                ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.LEAGUES);
                break;
            case "Play":
                clearFragments();
                ReactHomeFragment.goToMatchSelect();
                break;
            case "Store":
                clearFragments();
                ReactHomeFragment.gotoStore(1);
                break;
            case "SignIn":
                // Posted to the UI thread because this method can be reached off the main thread.
                runOnUiThread(this::showSignIn);
                break;
            case "ReplayBeta":
                navigateTo(new ReplayBetaFragment());
                break;
            case "ContactUs":
                // A null fragmentArgs gives a null mapping to the support ticket instance.
                navigateTo(ContactUsFragment.newSupportTicketInstance(getSupportTicketMappingFromReadableMap(fragmentArgs)));
                break;
            case "EmailVerification":
                navigateTo(new VerifyEmailDialog());
                break;
            case "Friends":
                navigateTo(new FriendsFragment());
                break;
            case "SwitchAccounts":
                new SwitchAccounts().show(getSupportFragmentManager(), "SwitchAccounts");
                break;
            case "Logout":
                mLanravoActionManager.logOut(this);
                break;
            case "FTinvite":
                clearFragments();
                mReactController.emit(PRESENT_DEEPLINK_FRIEND_TOURNAMENT, fragmentArgs);
                break;
            case "FTjoin":
                clearFragments();
                WritableMap map = new WritableNativeMap();
                // Both ids are read as strings from fragmentArgs and re-emitted to React under the
                // same keys.
                map.putString("matchId", fragmentArgs.getString("matchId"));
                map.putString("userId", fragmentArgs.getString("userId"));
                mReactController.emit("DisplayMatchResultsFromDeepLink", map);
                break;
            case "Trophies":
                // Without arguments the trophy home screen opens. With arguments the user_id
                // decides the target, and a missing or non-numeric, non-string user_id ends the
                // method without navigating.
                if (fragmentArgs == null) {
                    navigateTo(new TrophyHomeFragment());
                } else {
                    GeneralTrophiesFragment fragToNav = new GeneralTrophiesFragment();

                    ReadableType userIdType = fragmentArgs.getType("user_id");
                    Bundle trophyBundle = new Bundle();
                    switch (userIdType) {
                        case Number:
                            // A numeric id is read as an int and then turned into text: 42 becomes
                            // "42".
                            int userId = fragmentArgs.getInt("user_id");
                            trophyBundle.putString(USER_ID, String.valueOf(userId));
                            break;
                        case String:
                            String userIdStr = fragmentArgs.getString("user_id");
                            trophyBundle.putString(USER_ID, String.valueOf(userIdStr));
                            break;
                        default:
                            return;
                    }
                    fragToNav.setArguments(trophyBundle);
                    navigateTo(fragToNav);
                }
                break;
            case "BeginTournamentJoinFlow":
                LanravoModule.beginTournamentJoinFlow(fragmentArgs);
                break;
            case "Ticketz":
                LanravoModule.pushTicketzOTA(fragmentArgs);
                break;
            case "PersonalInfo":
                LanravoModule.pushPersonalInfoOTA();
                break;
            case "PurchaseTaunt":
                navigateTo(ShoutoutsFragment.newInstance());
                break;
            case "SideMenu":
                ContraUtils.log(TAG, "i", "Side Menu is no longer Native. Please use the OTA version.");
                break;
            case "ChangeUsername":
                final UpdateUsernameDialog dialog = new UpdateUsernameDialog();
                // The listener is built with this activity before the dialog is shown.
                dialog.setUpdateListener(new DefaultUsernameUpdateListener(this));
                dialog.show(getSupportFragmentManager(), "ChangeUsername");
                break;
            case "EditProfile":
                navigateTo(PickAvatarFragment.newInstance(R.layout.fragment_edit_profile, R.drawable.bg_unlocked, true));
                break;
            case "ChangePassword":
                new UpdatePasswordDialog().show(getSupportFragmentManager(), "ChangePassword");
                break;
            case "HelpCenterMenu":
                HelpFragment fragmentToNav = new HelpFragment();
                // The fragment's arguments are copied from fragmentArgs with setArguments, the
                // same conversion used for arbitrary class destinations.
                if(fragmentArgs != null) {
                    Bundle helpCenterBundle = new Bundle();
                    String navigator = String.valueOf(fragmentArgs.getString("navigator"));
                    helpCenterBundle.putString("navigator", navigator);
                    setArguments(fragmentToNav, fragmentArgs);
                }
                navigateTo(fragmentToNav);
                break;
            default:
                try {
                    // Only classes under the com.lanravo. prefix are instantiated, and only through
                    // a public no-argument constructor. A class that is not a Fragment fails the
                    // cast. Every failure is logged and nothing is shown.
                    if (destinationName.startsWith("com.lanravo.")) {
                        Class clazz = Class.forName(destinationName);
                        Fragment fragment = (Fragment) clazz.getConstructor().newInstance();
                        if (fragmentArgs != null) {
                            setArguments(fragment, fragmentArgs);
                        }
                        navigateTo(fragment);
                    }
                } catch (Exception e) {
                    ContraUtils.log(TAG, "e", e, "exception thrown instantiating fragment");
                }
                break;
        }
    }

    /**
     * Returns null for a null map. Absent keys are left out of the result. initialFunction is read
     * as an int and stored as text, so 3 becomes "3", while the other keys are copied as strings.
     */
    private HashMap<String, String> getSupportTicketMappingFromReadableMap(ReadableMap map) {
        if (map == null) return null;
        HashMap<String, String> mappings = new HashMap<>();
        if (map.hasKey("initialFunction"))
            mappings.put("initialFunction", String.valueOf(map.getInt("initialFunction")));
        if (map.hasKey("initialText"))
            mappings.put("initialText", map.getString("initialText"));
        if (map.hasKey("reportedPlayerId"))
            mappings.put("reportedPlayerId", map.getString("reportedPlayerId"));
        if (map.hasKey("matchId"))
            mappings.put("matchId", map.getString("matchId"));
        if (map.hasKey("reportedMessageId"))
            mappings.put("reportedMessageId", map.getString("reportedMessageId"));
        if (map.hasKey("messagePlaceholderText"))
            mappings.put("messagePlaceholderText", map.getString("messagePlaceholderText"));

        return mappings;
    }

    /**
     * The permission is only checked, never requested; when it is missing, the callback reports
     * that permission is needed. The fetch runs synchronously on the calling thread.
     */
    public void fetchDeviceContacts(Callback callback, ReactApplicationContext reactContext) {
        if (mIsFetchingContacts) return;

        this.reactContext = reactContext;
        mContactsCallback = callback;
        mIsFetchingContacts = true;

        if (LanravoApplicationDelegate.getPermissionUtils().hasPermission(Manifest.permission.READ_CONTACTS)) {
            invokeContactsCallbackWithDeviceContacts();
        } else {
            invokeContactsCallbackWithPermissionDenied();
        }
    }

    private void invokeContactsCallbackWithPermissionDenied() {
        mIsFetchingContacts = false;
        if (mContactsCallback != null) {
            mContactsCallback.invoke("SKZContactsNeedPermission", null);
        }
    }

    /**
     * Builds phone and email lists in four passes. First phones and emails are grouped by raw
     * contact, then raw contacts are merged into their aggregate contact, then every contact row
     * becomes a Contact. For example, contact 7 with raw contacts 11 (phone A) and 12 (phone B)
     * ends up with phones [A, B].
     */
    private void invokeContactsCallbackWithDeviceContacts() {
        ContentResolver cr = reactContext.getContentResolver();
        HashMap<Long, ArrayList<String>> rawPhoneMap = new HashMap<>();
        HashMap<Long, ArrayList<String>> rawEmailMap = new HashMap<>();
        HashMap<Long, ArrayList<String>> contactPhoneMap = new HashMap<>();
        HashMap<Long, ArrayList<String>> contactEmailMap = new HashMap<>();
        String[] phoneColumns = {
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        String[] emailColumns = {
                ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.ADDRESS
        };
        String[] rawContactColumns = {
                ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.CONTACT_ID
        };
        Cursor rawPhoneCur = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                phoneColumns,
                null,
                null,
                null
        );
        Cursor rawEmailCur = cr.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                emailColumns,
                null,
                null,
                null
        );
        Cursor rawContactsCur = cr.query(
                ContactsContract.RawContacts.CONTENT_URI,
                rawContactColumns,
                null,
                null,
                null
        );

        if (rawPhoneCur != null) {
            while (rawPhoneCur.moveToNext()) {
                Long rawContactId = rawPhoneCur.getLong(0);
                String phoneNumber = rawPhoneCur.getString(1);

                // Rows with a null number are skipped, so a raw contact whose numbers are all null
                // gets no list.
                if (phoneNumber == null) continue;

                ArrayList<String> rawContactPhones = rawPhoneMap.get(rawContactId);

                if (rawContactPhones == null) {
                    rawContactPhones = new ArrayList<>();
                }

                rawContactPhones.add(phoneNumber);

                rawPhoneMap.put(rawContactId, rawContactPhones);
            }

            rawPhoneCur.close();
        }

        if (rawEmailCur != null) {
            while (rawEmailCur.moveToNext()) {
                Long rawContactId = rawEmailCur.getLong(0);
                String email = rawEmailCur.getString(1);

                if (email == null) continue;

                ArrayList<String> rawContactEmails = rawEmailMap.get(rawContactId);

                if (rawContactEmails == null) {
                    rawContactEmails = new ArrayList<>();
                }

                rawContactEmails.add(email);

                rawEmailMap.put(rawContactId, rawContactEmails);
            }

            rawEmailCur.close();
        }

        // Raw contacts with neither phones nor emails leave the contact maps untouched. A second
        // raw contact of the same contact appends to the list stored by the first.
        if (rawContactsCur != null) {
            while (rawContactsCur.moveToNext()) {
                Long rawContactId = rawContactsCur.getLong(0);
                Long contactId = rawContactsCur.getLong(1);

                ArrayList<String> rawPhones = rawPhoneMap.get(rawContactId);
                ArrayList<String> rawEmails = rawEmailMap.get(rawContactId);

                ArrayList<String> contactPhones = contactPhoneMap.get(contactId);
                ArrayList<String> contactEmails = contactEmailMap.get(contactId);

                if (rawPhones != null) {
                    if (contactPhones == null) {
                        contactPhoneMap.put(contactId, rawPhones);
                    } else {
                        contactPhones.addAll(rawPhones);
                        contactPhoneMap.put(contactId, contactPhones);
                    }
                }

                if (rawEmails != null) {
                    if (contactEmails == null) {
                        contactEmailMap.put(contactId, rawEmails);
                    } else {
                        contactEmails.addAll(rawEmails);
                        contactEmailMap.put(contactId, contactEmails);
                    }
                }
            }

            rawContactsCur.close();
        }

        // Every contact row is returned, including ones with no phone or email, which get null
        // arrays.
        String[] columns = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME_PRIMARY
        };
        Cursor contactsCur = cr.query(
                ContactsContract.Contacts.CONTENT_URI,
                columns,
                null,
                null,
                null
        );

        ArrayList<Contact> contactList = new ArrayList<>();

        if (contactsCur != null) {
            while (contactsCur.moveToNext()) {
                String id = contactsCur.getString(0);

                ArrayList<String> phones = contactPhoneMap.get(Long.valueOf(id));
                ArrayList<String> emails = contactEmailMap.get(Long.valueOf(id));

                String displayName = contactsCur.getString(1);

                // Name split: "Ana Maria Lopez" gives first "Ana" and last "Lopez", dropping
                // middle parts; "Cher" gives first "Cher" and an empty last name; a null display
                // name gives empty first and last names.
                String[] splitName = {""};

                if (displayName != null) {
                    splitName = displayName.split(" ");
                }

                String firstName = splitName[0];
                String lastName = "";

                if (splitName.length > 1) {
                    lastName = splitName[splitName.length - 1];
                }

                Contact contact = Contact.createContact(displayName, firstName, lastName,
                        phones == null ? null : phones.toArray(new String[phones.size()]),
                        emails == null ? null : emails.toArray(new String[emails.size()]),
                        id);

                contactList.add(contact);
            }

            contactsCur.close();
        }

        // The flag is cleared before the callback runs, so the callback can start another fetch.
        WritableArray list = Contact.asWritableArray(contactList);

        mIsFetchingContacts = false;
        if (mContactsCallback != null) {
            mContactsCallback.invoke(null, list);
        }
    }

    public boolean isHomeScreenMounted() {
        return mIsHomeScreenMounted;
    }

    /**
     * Each mount change also retries any pending push deep link and reapplies the initial UI
     * visibility on the UI thread, skipped only while mController is null.
     */
    public void onHomeScreenMountChanged(boolean isMounted) {
        mIsHomeScreenMounted = isMounted;
        if(mController!=null) {
            mController.handlePendingPushMessageDeepLink();
            runOnUiThread(this::applyInitialUiVisibility);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // the menu key opens the React Native developer options when dev support is enabled
        if (sReactInstanceManager != null
                && sReactInstanceManager.getDevSupportManager().getDevSupportEnabled()
                && keyCode == KeyEvent.KEYCODE_MENU) {
            sReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        // super.onPause and logging run even when the Unity check returns early.
        super.onPause();
        ContraUtils.log(TAG, "d", "onPause");

        if(isUnityDestroyed()){
            ContraUtils.log(TAG, "d", "onPause skip for dead Unity");
            return;
        }

        // React is not told that the host paused while sync matchmaking is running. An
        // AssertionError from the pause call is printed and ignored.
        if (sReactInstanceManager != null
                && !mLanravoUserPreferences.isCurrentlySyncMatchmaking()) {
            try {
                sReactInstanceManager.onHostPause(this);
            } catch (AssertionError e) {
                e.printStackTrace();
            }
        }

        mCognitoLifecycleOwner.onPauseSession();

        //message queue release
        SingletonBus.INSTANCE.unregister(this);
        SingletonBus.INSTANCE.setPaused(true);
        PushRouter.PUSH_MESSAGE_BUS.unregister(this);
        updateAppBadgeCount();

        try {
            // Flushing writes WebView cookies to persistent storage before the app may be stopped.
            CookieManager.getInstance().flush();
        } catch (Exception e) {
            ContraUtils.log(HomeActivity.class.getSimpleName(),
                    "e", "Error storing cookies " + e.getMessage());
        }
    }

    /**
     * Otto delivers this only while the push bus registration from onResume is active.
     */
    @Subscribe
    public void onPushAvailable(com.lanravo.push.PushMessage pushMessage) {
        ContraUtils.log(TAG, "d", String.format("onPushAvailable: %s", pushMessage));
        mController.onPushAvailable(pushMessage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (listener != null) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Request codes are checked before result codes, so a matching request code is never treated
     * as an app-disabled result. The codes 32459, 13003 and 551 are routed to their handlers
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LanravoReactBridge.PAY_PAL_REQUEST_ID) {
            mController.handlePayPalActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 32459){
            mController.onBillingPackageActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == SCREEN_RECORDING_PERMISSION_CODE){
            if (resultCode == Activity.RESULT_OK) {
                LanravoContext.setReplayPermissions(resultCode, data);
            }
        }
        else if (requestCode == 13003) {
            sReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
        else if (requestCode == 551) {
            RNCardIOModule.handleActivityResult(requestCode, data);
        } else if (resultCode == AppDisabledActivity.ON_BACK_PRESSED_RESULT
                || resultCode == AppDisabledActivity.SYSTEM_TIME_PROMPT_RESULT
                || requestCode == AppDisabledActivity.BINARY_DISABLED_ON_INTERCEPTOR_REQUEST) {
            // After an app-disabled result the app either exits or relaunches, depending on the
            // stored exit-allowed setting.
            if (mLanravoPreferences.isExitAllowed()) {
                GameUtils.exitLanravo(this);
            } else {
                RelaunchActivity.relaunch(this);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public FragmentManager getHomeFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * Sends two independent requests. Game settings are stored when they arrive, and ad units are
     * stored before AppLovin is initialized, so AppLovin setup sees the new units.
     */
    private void updateGameSettings() {
        LanravoPreferences prefGlobal = LanravoPreferences.instance(this);
        mLanravoApi.getSettings(new retrofit.Callback<SettingCell[]>() {
            @Override
            public void success(SettingCell[] setting, Response response) {
                prefGlobal.updateSettings(setting);
            }

            @Override
            public void failure(RetrofitError e) {
                ContraUtils.log(TAG, "e", e, "Error getting Game Settings");
            }
        });

        mLanravoApi.getAdUnits(new LanravoCallback<AppLovinAdUnits[]>(this, false, false) {
            @Override
            public void success(AppLovinAdUnits[] adUnits) {
                prefGlobal.updateAdUnits(adUnits);
                AppLovinManager.initializeAppLovinIfNeeded(HomeActivity.this, mReactController);
            }

            @Override
            public void failure(LanravoError skzError) {
                ContraUtils.log(TAG, "e", skzError, "Error getting AppLovin Settings");
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        //intentionally a no-op
    }

    @Override
    public void setTitle(int title) {
        //intentionally a no-op
    }

    public void showForgotLoginDialog() {
        ForgotLoginDialog.newInstance()
                .show(getSupportFragmentManager(), "forgot_login_dialog");
    }

    public void showInAppNotification(InAppNotification notification) {
        ContraUtils.log(TAG, "d", String.format("InAppNotification: %s", notification));
        InAppNotification.show(notification, getSupportFragmentManager(), R.id.frame_parent_layout);
    }

    /**
     * When instance state has been saved, the dialog and the user refresh wait in
     * deferredTransaction until the next onResume; a later deferral replaces this one.
     */
    public void showPromoCodeCongrats(ReadableMap promoCodeMap) {
        PromoCode promoCode = PromoCode.createFromReadableMap(promoCodeMap);
        PromoClaimedDialog dialog = PromoClaimedDialog.newInstance(promoCode);

        if (!mIsStateSaved) {
            dialog.show(getSupportFragmentManager(), "claimed");
            UserUtils.updateUser(this);
        } else {
            ContraUtils.log(TAG, "d", "deferring promo code congrats, onSaveInstanceState has fired");
            deferredTransaction = () -> showPromoClaimedDialog(dialog);
        }
    }

    @Override
    public void notificationDismissedEarly() {
        mController.handlePushNotifications();
    }

    @Override
    public void resetPasswordRequestSent() {
        GeneralAlertDialog.newInstance(R.string.skz_password_reset_sent, false, true, false)
                .show(getSupportFragmentManager());
    }

    /**
     * The state flag is cleared before the Unity check, so it is reset even when the rest is
     * skipped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        CrashlyticsUtils.instance().log("HomeActivity onStart() called");
        ContraUtils.log(TAG, "d", "OnStart");
        mIsStateSaved = false;

        if(isUnityDestroyed()){
            ContraUtils.log(TAG, "d", "onStart skip for Unity");
            return;
        }

        // Background music plays only while started; onStop stops it.
        lanravoAudioController.playLanravoBackgroundMusic(this);

        HomeActivity.isActive = true;
        if (!isRegistered) {
            isRegistered = true;
        }
        updateAppBadgeCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CrashlyticsUtils.instance().log("HomeActivity onStop() called");
        ContraUtils.log(TAG, "d", "OnStop");

        if(isUnityDestroyed()){
            ContraUtils.log(TAG, "d", "onStop skip for dead Unity");
            return;
        }

        lanravoAudioController.stopLanravoBackgroundMusic();
        HomeActivity.isActive = false;
        // The background update runs when the activity leaves the foreground, as it also does in
        // onCreate.
        mController.updateOtaAndThemeOnBackground();
    }

    /**
     * Returns null before the first onCreate and after the current instance is destroyed.
     */
    public static HomeActivity getHomeActivity() {
        return sHomeActivity;
    }

    public static void setMockHomeActivityForTesting(HomeActivity mock) {
        HomeActivity.sHomeActivity = mock;
    }


    public static void setCurrentChatRoomName(String chatRoomName) {
        HomeActivityControllerImpl.setChatRoom(chatRoomName);
    }

    /**
     * A change in chat connection also retries any pending push deep link.
     */
    public void onChatClientConnectionChanged(boolean isConnected) {
        mController.onChatClientConnectionChanged(isConnected);
        mController.handlePendingPushMessageDeepLink(); }


    /**
     * Posts a local notification that opens the Home screen on the Play tab.
     * @param title the title
     * @param msg the message text
     */
    public void sendLocalNotification(String title, String msg) {
        Intent intent = new Intent(this, HomeActivity.class);
        // This extra makes handleLaunchIntent switch React to the PLAY tab when the notification
        // is tapped.
        intent.putExtra("SYNC_LOCAL_NOTIFICATION", true);

        // Masking with 0xfffffff keeps the low 28 bits of the time, so the request code is
        // non-negative and usually differs between calls. Distinct request codes stop
        // FLAG_UPDATE_CURRENT from rewriting an earlier pending intent.
        int id = (int) (System.currentTimeMillis() & 0xfffffff);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap bm = AppUtils.getBitmapFromDrawable(getPackageManager().getApplicationIcon(getApplicationInfo()));

        NotificationCompat.Builder notificationbuilder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(pendingIntent)
                .setChannelId(CHANNEL_ID)
                .setSmallIcon(R.drawable.search_icon)
                .setLargeIcon(bm)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_SOUND);

        Notification notification = notificationbuilder.build();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel must exist before posting on API 26 and above; creating a channel that
        // already exists again does not change its settings.
        initializeNotificationChannel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(mChannel);
        }
        // The fixed notification id 0 means each local notification replaces the previous one.
        notificationManager.notify(0, notification);
    }


    private void initializeNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(mChannel ==null) {
                mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            }
        }
    }

    public static void emitRCTDeviceEvent(String eventName) {
        emitWithRCTDeviceEventEmitter(eventName, null);
    }

    public static void emitRCTDeviceEvent(String eventName, String value) {
        emitWithRCTDeviceEventEmitter(eventName, value);
    }

    public static void emitRCTDeviceEvent(String eventName, boolean value) {
        emitWithRCTDeviceEventEmitter(eventName, value);
    }

    public static void emitRCTDeviceEvent(String eventName, WritableMap map) {
        emitWithRCTDeviceEventEmitter(eventName, map);
    }

    /**
     * Events are dropped without error when there is no instance manager or no current React
     * context.
     */
    private static void emitWithRCTDeviceEventEmitter(String eventName, @Nullable Object value) {
        if (sReactInstanceManager == null) return;
        ReactContext context = sReactInstanceManager.getCurrentReactContext();

        if (context != null) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, value);
        }
    }

    /**
     * Replaces any existing arguments with a fresh Bundle. Booleans and strings are copied as they
     * are, numbers are stored as floats, and null, map and array values are skipped. For example 3
     * becomes 3.0f, and 16777217 becomes 16777216.0f because a float cannot hold it exactly.
     */
    void setArguments(Fragment fragment, ReadableMap map) {
        fragment.setArguments(new Bundle());

        ReadableMapKeySetIterator iter = map.keySetIterator();
        while (iter.hasNextKey()) {
            String key = iter.nextKey();
            ReadableType type = map.getType(key);
            switch (type) {
                case Boolean:
                    fragment.getArguments().putBoolean(key, map.getBoolean(key));
                    break;
                case Number:
                    fragment.getArguments().putFloat(key, (float) map.getDouble(key));
                    break;
                case String:
                    fragment.getArguments().putString(key, map.getString(key));
                    break;
            }
        }
    }

    /**
     * Suspends the home screen and marks it mounted only when plow_type is present, differs from
     * NO_PLOW and the stored setting allows it. Any other launch sets the stored setting to true
     * for later launches.
     */
    private void handleHomeScreenSuspensionForPLOW(Bundle bundle) {
        LanravoPreferences prefGlobal = LanravoPreferences.instance(this);
        if (bundle != null && bundle.get("plow_type") != null
                && !String.valueOf(bundle.get("plow_type")).equals(String.valueOf(LanravoConstants.NO_PLOW))
                && prefGlobal.shouldSuspendHomeActivityState()) {
            LanravoModule.suspendHomeScreenState(true);
            onHomeScreenMountChanged(true);
        } else {
            prefGlobal.setSuspsendHomeActivityState(true);
        }
    }

    /**
     * Only a return whose plow_type equals NO_PLOW un-suspends the home screen with the three-flag
     * call.
     */
    private void handleRefreshForNonPLOW(Bundle bundle) {
        if (bundle != null && bundle.get("plow_type") != null
                && String.valueOf(bundle.get("plow_type")).equals(String.valueOf(LanravoConstants.NO_PLOW))) {
            ContraUtils.log(TAG, "d", "handling un-suspending Home Screen for non-PLOW return");
            LanravoModule.suspendHomeScreenState(false, false, true);
        }
    }

    private void registerLocationPermissionResultListener() {
    }



    @Override
    public void inject(LanravoApplicationDelegate.AppComponent injector, HomeActivity target) {
        mHomeActivityComponent = injector.homeActivityBuilder()
                .homeActivity(target)
                .activityModule(new ActivityModule())
                .build();
        mHomeActivityComponent.inject(HomeActivity.this);
    }

    /**
     * Scoped to HomeActivityScope, so the bindings marked with that scope exist once per built
     * component, which means once per activity instance.
     */
    @HomeActivityScope
    @Subcomponent(modules = {ActivityModule.class, AbstractModule.class})
    public interface Component extends AndroidInjector<HomeActivity> {

        // homeActivity binds the given activity into the graph, so scoped bindings such as the
        // Controller implementation can depend on it.
        @Subcomponent.Builder
        interface Builder {

            Builder activityModule(ActivityModule module);

            @BindsInstance
            Builder homeActivity(HomeActivity target);

            Component build();
        }

        @Override
        void inject(HomeActivity target);
    }

    @dagger.Module
    public class ActivityModule {

    }

    @dagger.Module
    abstract static class AbstractModule {

        /**
         * Controller requests resolve to HomeActivityControllerImpl, shared within one component.
         */
        @HomeActivityScope
        @Binds
        public abstract Controller bindController(HomeActivityControllerImpl controller);

    }

    /**
     * Runtime scope annotation that ties bindings to one HomeActivity component.
     */
    @Scope
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
    @interface HomeActivityScope {}

    /**
     * Methods this activity delegates to its injected controller: React instance and root view
     * setup, system UI, PayPal and billing results, push and chat routing.
     */
    public interface Controller {
        ReactInstanceManager getReactInstanceManager();
        void setActivity(HomeActivity activity);
        boolean useDeveloperSupport();
        void setupSystemUiVisibility(String Model);
        void setInitialUiVisibility(String Model);
        void handlePayPalActivityResult(int requestCode, int resultCode, Intent data);
        void updatePayPalContext(Activity activity);
        void updateOtaAndThemeOnBackground();
        void clearPushNotifications();
        void handleStoredNotifications();
        void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data);
        void setupReactRootView(@Nullable Bundle extras);
        void handlePendingPushMessageDeepLink();
        void handlePushMessageDeepLink(PushMessage pushMessage);
        void handlePushNotifications();
        void onPushAvailable(PushMessage pushMessage);
        String getChatRoom(PushMessage pushMessage);
        void onChatClientConnectionChanged(boolean isConnected);
    }

    /**
     * Receives pause and resume calls from onPause and onResume, after the Unity check.
     */
    public interface CognitoLifecycleOwner {
        void onPauseSession();
        void onResumeSession();
    }

}
