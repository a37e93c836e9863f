/*
 * Bridges match joining, random seeding and location permission to React Native.
 * passControlToPublisherForJoin builds a Tournament and a Match from JavaScript maps and records
 * them as current in LanravoContext. It then saves a pending match, starts abort observation and
 * may request attestation. Finally it either hands off to the sync bridge or shows a tutorial,
 * starting the game directly when no tutorial applies. The game start is a static runnable that
 * reads the current tournament and match back from LanravoContext, so it relies on setCurrentMatch
 * having run; it is also reachable through the public static executeGameStartRunnable. The
 * location and permission helpers and the other dependencies are field-injected by a Dagger
 * subcomponent built in the constructor.
 */
package com.lanravo.react.modules;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.report.AttestationVerifier;
import com.lanravo.report.ScoreReportUtils;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.GameTutorialFragment;
import com.lanravo.model.Match;
import com.lanravo.model.Tournament;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.sync.YojimboSyncBridge;
import com.lanravo.util.AbortObserver;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.LanravoRandomUtils;

import dagger.BindsInstance;
import dagger.Module;
import dagger.Subcomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Inject;
import javax.inject.Scope;

@ReactModule(name = ReactVersusManagerModule.REACT_CLASS)
public class ReactVersusManagerModule extends ReactContextBaseJavaModule implements LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, ReactVersusManagerModule> {
    public static final String REACT_CLASS = "SKZReactVersusManager";
    private static final String TAG = "ReactVersusManagerModule";

    private static final String MESSAGE_KEY = "message";
    private static final String TITLE_KEY = "title";
    /**
     * These fields are package-private because Dagger field injection cannot set private fields;
     * they are filled by inject() during construction.
     */
    @Inject
    LocationUtils mLocationUtils;
    @Inject
    PermissionUtils mPermissionUtils;
    @Inject
    ScoreReportUtils mReportScoreManager;
    @Inject
    PreferencesManager.LanravoManager mLanravoPreferences;
    @Inject
    Context mContext;

    /**
     * Static and shared by all module instances. It reads the current tournament and match when it
     * runs rather than capturing them, so it acts on whichever match was set last.
     */
    private static Runnable mGameStartRunnable = new Runnable() {
        @Override
        public void run() {
            Tournament currentTournament = LanravoContext.getCurrentTournament();
            Match currentMatch = LanravoContext.getCurrentMatch();
            // Only asynchronous tournaments, or synchronous ones whose match uses custom server
            // sync, start the game here. A synchronous match without custom sync falls through
            // silently, and a missing tournament or match is only logged.
            if (currentTournament != null) {
                if (currentMatch != null) {
                    // If it is an asynchronous tournament or a synchronous tournament with custom server sync, we should directly start game;
                    if (!currentTournament.isSynchronous() || currentMatch.isCustomServerSync()) {
                        GameUtils.startGame(HomeActivity.getHomeActivity());
                    }
                } else {
                    ContraUtils.log(TAG, "e", "mGameStartRunnable failed to executed: Match Not Found!");
                }
            } else {
                ContraUtils.log(TAG, "e", "mGameStartRunnable failed to executed: Tournament Not Found!");
            }
        }
    };

    /**
     * Keeps the subcomponent built in inject(); it is assigned once per constructor call.
     */
    Component mReactVersusModuleComponent;

    public ReactVersusManagerModule(final ReactApplicationContext reactContext) {
        super(reactContext);
        // Injection runs inside the constructor, so the injected fields are set before any bridge
        // method can be called on this instance.
        inject(LanravoApplicationDelegate.getComponent(), this);
    }

    @ReactMethod
    public void disableBackButton(Callback callback) {

    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    public void setEnableNavBarGesture(final boolean isEnabled, Callback callback) {

    }

    /**
     * Sets the current match from the given maps and hands control to the game.
     *
     * @param tournamentMap Readable Tournament
     * @param matchMap      Readable Match
     */
    @ReactMethod
    public void passControlToPublisherForJoin(ReadableMap tournamentMap, ReadableMap matchMap) {
        // Chat is disconnected before the maps are parsed, so it is dropped even when the
        // exceptions below follow.
        LanravoModule.disconnectChat();

        // Preferences come from the home activity, so this method requires HomeActivity to exist.
        final LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(HomeActivity.getHomeActivity());

        final Tournament tournament = Tournament.createFromReadableMap(tournamentMap);
        final Match match = Match.createFromReadableMap(matchMap);

        // Both null checks run before setCurrentMatch, so the context is never given a partial
        // pair; the exceptions propagate out of the bridge call.
        if (tournament == null) {
            throw new IllegalArgumentException("ReactVersusManagerModule: setCurrentMatch failed: Received null tournament object");
        }

        if (match == null) {
            throw new IllegalArgumentException("ReactVersusManagerModule: setCurrentMatch failed: Received null match object");
        }

        // Set the current match before connecting
        LanravoContext.setCurrentMatch(tournament, match);

        mReportScoreManager.savePendingMatch(HomeActivity.getHomeActivity());

        // Start observing for abort events on the new match
        final AbortObserver abortObserver = AbortObserver.getInstance();
        // Observation is keyed by user id, match id and tournament id.
        abortObserver.startObservingMatch(userPreferences.getUser().getId(), match.getId(), tournament.getId());

        HomeActivity.getHomeActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removing and then adding keeps the same observer registered once with the
                // process lifecycle across repeated joins; this runs on the UI thread because
                // lifecycle observers must be changed on the main thread.
                ProcessLifecycleOwner.get().getLifecycle().removeObserver(abortObserver);
                ProcessLifecycleOwner.get().getLifecycle().addObserver(abortObserver);
            }
        });

        // Attestation is requested only for cash tournaments on a real device outside the sandbox,
        // and only while AttestationVerifier.jwsChecked is false. For example, a cash match in the
        // sandbox skips it.
        if (!AppUtils.isEmulator() && tournament.isCash() && !LanravoPreferences.instance().isSandboxEnvironment() && !AttestationVerifier.jwsChecked) {
            AttestationVerifier.requestAttestation(this.mContext);
        }

        // Lanravo server sync matches connect to the sync client; all others continue here
        if (match.isLanravoServerSync()) {
            // Sync-client matches skip the tutorial path, and nothing in this method starts the
            // game for them.
            YojimboSyncBridge.connectClient(match, tournament);
        } else {
            // Custom server sync matches are reported as connected before the tutorial check; all
            // other matches go straight to it.
            if (match.isCustomServerSync()) {
                LanravoModule.didConnectToMatch();
            }

            displayGameTutorial(tournament);
        }
    }

    private static void onForcedLocationUpdate(String coordinate) throws Exception {
    }

    /**
     * Seeds the random generator with the given match.
     *
     * @param matchMap Readable Match
     */
    @ReactMethod
    public void seedRandomForJoin(ReadableMap matchMap) {
        Match match = Match.createFromReadableMap(matchMap);
        // The return value is discarded, so the call is made only for its effect of seeding with
        // this match.
        LanravoRandomUtils.getInstance(match);
    }

    @ReactMethod
    public void startLocationManager(ReadableMap tournamentSettingsMap, final Promise promise) {

        Resources res = mContext.getResources();

        String defaultTitle = res.getString(R.string.needs_permission_title);
        String defaultMessage = res.getString(R.string.location_permission_explanation);

        // hasKey decides between the map value and the resource default, so a present key always
        // wins over the default.
        String title = tournamentSettingsMap.hasKey(TITLE_KEY) ? tournamentSettingsMap.getString(TITLE_KEY) : defaultTitle;
        String message = tournamentSettingsMap.hasKey(MESSAGE_KEY) ? tournamentSettingsMap.getString(MESSAGE_KEY) : defaultMessage;

        // The promise is settled only from the permission callback, never directly in this method.
        mPermissionUtils.requestLocationPermission(title,
                message,
                getReactApplicationContext().getResources().getString(R.string.go_to_location_permission_settings),
                (permission, granted) -> handleLocationPermissionResult(promise, permission, granted));
    }

    private void handleLocationPermissionResult(final Promise promise,
                                                final String permission,
                                                final boolean granted) {
        if (!granted) {
            HomeActivity homeActivity = HomeActivity.getHomeActivity();
            // The rationale check always uses coarse location, not the permission argument. The
            // stored denied flag is the inverse of showRationale, so with no HomeActivity the flag
            // is set to true.
            boolean showRationale = homeActivity != null
                    && ActivityCompat.shouldShowRequestPermissionRationale(homeActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
            mLanravoPreferences.setHasDeniedPermission(Manifest.permission.ACCESS_COARSE_LOCATION, !showRationale);
            promise.reject(new Exception("Location Permission Denied"));
        } else {
            // Resolves before the forced location update is requested, so JavaScript continues
            // without waiting for a location fix.
            promise.resolve(true);
            mLocationUtils.getForceUpdatedLocation(ReactVersusManagerModule::onForcedLocationUpdate);
        }
    }

    private void displayGameTutorial(final Tournament tournament) {
        final LanravoPreferences lanravoPreferences = LanravoPreferences.instance(getCurrentActivity());
        final Fragment fragment;

        // The game-wide tutorial takes priority and is shown only once overall. Otherwise a
        // tournament tutorial is shown once per tournament id when its image URL is non-empty.
        // Only when neither is shown does the game start from here.
        if (HomeActivity.getHomeActivity().isTutorialExists() && !lanravoPreferences.isGameTutorialViewed()) {
            fragment = GameTutorialFragment.newInstance(true);
            lanravoPreferences.setGameTutorialViewed(true);
            launchTutorialFragment(fragment);
        } else if (tournament.getTutorialImageUrl() != null
                && !tournament.getTutorialImageUrl().equals("")
                && !lanravoPreferences.isTournamentTutorialViewed(tournament.getId())) {
            fragment = GameTutorialFragment.newInstance(true, tournament.getTutorialImageUrl());
            launchTutorialFragment(fragment);
            lanravoPreferences.setTournamentTutorialViewed(tournament.getId(), true);
        } else {
            executeGameStartRunnable();
        }
    }

    public static void executeGameStartRunnable() {
        if (mGameStartRunnable != null) {
            mGameStartRunnable.run();
        } else {
            ContraUtils.log(TAG, "e", "executeGameStartRunnable failed: Runnable Not Found!");
        }
    }

    private void launchTutorialFragment(final Fragment fragment) {
        // The fragment is added by tag with no container view, and commitAllowingStateLoss lets
        // the add go through even after the activity has saved its state.
        HomeActivity.getHomeActivity().getHomeFragmentManager().beginTransaction().add(fragment, "TUTORIAL_FRAGMENT").commitAllowingStateLoss();
    }

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent applicationComponent, ReactVersusManagerModule target) {
        // Builds the subcomponent from the app component, binding this module instance and a new
        // ProviderModule, then injects the annotated fields into target.
        mReactVersusModuleComponent = applicationComponent.reactVersusModuleBuilder()
                .ReactVersusModule(target)
                .providerModule(new ReactVersusManagerModule.ProviderModule())
                .build();
        mReactVersusModuleComponent.inject(target);
    }

    /**
     * Subcomponent scoped by ReactVersusModuleScope; its builder must receive the module instance
     * and a ProviderModule before build().
     */
    @ReactVersusModuleScope
    @Subcomponent(modules = ProviderModule.class)
    public interface Component {
        void inject(ReactVersusManagerModule injectable);

        @Subcomponent.Builder
        interface Builder {

            @BindsInstance
            Builder ReactVersusModule(ReactVersusManagerModule reactVersusManagerModule);

            Builder providerModule(ProviderModule providerModule);

            Component build();
        }
    }

    /**
     * Scope annotation for the subcomponent; scoped bindings are shared within one Component
     * instance.
     */
    @Documented
    @Scope
    @Retention(RetentionPolicy.RUNTIME)
    @interface ReactVersusModuleScope {
    }

    @Module
    public class ProviderModule {

    }
}
