/*
 * Coordinates the SDK through one static controller. create() builds the instance. initialize()
 * injects its fields through a subcomponent, checks the integration, then fetches game settings,
 * with limited retries for network errors, and ends in onSuccess or an onError that carries an
 * AppDisabledMode. Score submission is routed by the current match's sync type into
 * sendScoreToReportManager, which reports either a score or an abort through ScoreReportUtils.
 * Report results are serialised to JSON and emitted to the React controller as
 * DisplayMatchResults. On the Lanravo server-sync path, results are held back until the polling of
 * canReport sets scoresReported. Injected fields stay null until initialize has run inject.
 */
package com.lanravo;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.LanravoApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.SettingCell;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.progression.cache.ProgressionManager;
import com.lanravo.push.local.LocalNotificationService;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.report.ScoreReportUtils;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.sync.YojimboSyncBridge;
import com.lanravo.util.AbortObserver;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.IntegrationVerification;
import com.lanravo.util.ReplayUtil;
import com.lanravo.util.LanravoConstants;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.BindsInstance;
import dagger.Module;
import dagger.Subcomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Scope;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

// Singleton Lanravo controller.
public final class LanravoControlCenter implements
        LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LanravoControlCenter> {

    // The delay in milliseconds to wait for a score report to be available.
    private static final int DELAY_MS = 500;

    // The log tag to use.
    private static final String LOG_TAG = "LANRAVO_CONTROL_CENTER";

    // The maximum number of retries when loading game settings.
    private static final int MAX_RETRIES = 2;

    // The delay in milliseconds to wait before retrying a failed attempt to load game settings.
    private static final int RETRY_DELAY_MS = 1000;

    // The singleton instance.
    private static LanravoControlCenter instance;

    // The listeners for required setup completion.
    private List<RequiredSetupListener> requirementsListeners;

    // Listener notified when initialization succeeds or fails.
    private InitializationListener initializationListener;

    // Shared preferences storage for Lanravo specific fields.
    @Inject
    PreferencesManager.LanravoManager lanravoPreferences;

    // Device utilities.
    @Inject
    DeviceUtils deviceUtils;

    // Utility class to report scores.
    @Inject
    ScoreReportUtils reportScoreManager;

    // A reference to access the REST api
    @Inject
    LanravoApi lanravoApi;

    // Provider of the current activity.
    @Inject
    @Named("Current")
    Provider<Activity> activityProvider;

    // Integration Verification
    @Inject
    IntegrationVerification integrationVerification;

    // Util for react connection
    @Inject
    LanravoReactNativeController reactController;

    /**
     * Receives the intents given to processDeepLinkIntent. It is null before initialize.
     */
    @Inject
    DeepLinkUtil deepLinkUtil;

    // Whether the launch requirements have been met.
    private boolean launchRequirementsMet;

    /**
     * Counts settings retries since the last time a failure was handed to the listener. It is
     * reset to 0 only when handleSettingsFailure gives up, not when a fetch succeeds.
     */
    private int retryCount;

    /**
     * submitScoreToServer sets this to false, and waitForScoreReport sets it to true once
     * canReport holds. While it is false, notifyReportResult keeps deferring non-null results.
     */
    private boolean scoresReported;

    /**
     * The subcomponent is built in inject and kept afterwards.
     */
    private Component controlCenterComponent;

    /**
     * Final sink for report results. A null map is only logged. A ready match is emitted as JSON.
     * A non-null result that is not ready is dropped without any log.
     */
    private final ScoreReportUtils.ScoreListener reportResultCallback = new ScoreReportUtils.ScoreListener() {
        @Override
        public void onReportResult(HashMap reportResult, boolean isMatchReady) {
            if (reportResult == null) {
                final String failureMessage = "SubmitScore for Match Failed: null";
                ContraUtils.log(LOG_TAG, "d", failureMessage);
            } else if (isMatchReady) {
                // serializeNulls keeps null-valued entries, so a map entry such as rank mapped to
                // null appears as "rank":null instead of being left out.
                final Gson gson = new GsonBuilder().serializeNulls().create();
                String matchResults = gson.toJson(reportResult);
                emitMatchResults(matchResults);
            }
        }
    };

    @ControlCenterScope
    @Subcomponent(modules = { ControlModule.class })
    public interface Component {
        void inject(LanravoControlCenter lanravoControlCenter);

        // Builder for the control center component.
        @Subcomponent.Builder
        interface Builder {
            // Create an instance of the object graph with these modules.
            Component build();

            /**
             * Binds the controller object itself into the graph, so bindings inside the
             * subcomponent can receive it.
             */
            @BindsInstance
            Builder controlCenter(LanravoControlCenter lanravoControlCenter);

            Builder controlModule(ControlModule controlModule);
        }
    }

    /**
     * An inner, non-static class, so it can only be created from an instance of the controller, as
     * inject does.
     */
    @Module
    class ControlModule {}

    /**
     * onSuccess comes from onSettingsReceived. onError comes from handleSettingsFailure once
     * retries are exhausted or the failure cannot be retried.
     */
    public interface InitializationListener {

        /**
         * Gets called when the Lanravo SDK finished initialization successfully.
         */
        void onSuccess();

        /**
         * Gets called when an error occurred during Lanravo's initialization.
         *
         * @param errorMessage
         *            A message describing the failure.
         */
        void onError(String errorMessage, LanravoConstants.AppDisabledMode lanravoAppWentDownAction);
    }

    /**
     * Listeners are notified once, on the next successful settings fetch, and then dropped. A
     * listener added after that fetch waits for the next success.
     */
    public interface RequiredSetupListener {
        void onRequirementsComplete();
    }

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Scope
    @interface ControlCenterScope {}

    private LanravoControlCenter(final Context context) {
        // Load Lanravo saved data.
        PreferenceManager.getDefaultSharedPreferences(context);
        // Flags start cleared. Only create() can call this private constructor.
        requirementsListeners = new ArrayList<>();
        launchRequirementsMet = false;
        retryCount = 0;
        scoresReported = false;
    }

    /**
     * Creates the singleton controller.
     *
     * @param context
     *            The context that is used to load Lanravo saved data.
     */
    public static void create(final Context context) {
        // Only the first call builds the controller. Later calls ignore the context they pass.
        if (instance == null) {
            instance = new LanravoControlCenter(context);
        }
    }

    private void reportLastMatch() {
        // Replays the match JSON saved in preferences to the React side through the same event
        // used for fresh results.
        final String queuedResults = lanravoPreferences.getLastReportedMatchJson();
        emitMatchResults(queuedResults);
    }

    /** Sends last played match. */
    private void reportLastMatchDelayed() {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Runs on the main looper 1000 ms after launchHome has started the home activity.
        handler.postDelayed(this::reportLastMatch, 1000);
    }

    private static void clearProgressionFlag() {
        // Static so it can be passed as a method reference to launchHome.
        ProgressionManager.setEnabled(false);
    }

    private void releaseStaleAssets() {
        reactController.releaseStaleAssets();
    }

    public static LanravoControlCenter get() {
        // Returns null until create() has been called.
        return instance;
    }

    private void startSettingsFetch() {
        fetchSettings();

    }

    /** Whether the current match syncs through the Lanravo server. */
    private boolean isCurrentMatchServerSync() {
        final Match match = LanravoContext.getCurrentMatch();
        // A missing match counts as not server-synced.
        return match != null && match.isLanravoServerSync();
    }

    // --------------------------------------------------
    // Methods for notifying listeners that setup requirements have completed.
    // --------------------------------------------------

    private void notifyRequirementsComplete() {
        // Calls listeners in the order they were added. The list is iterated directly, so a
        // listener must not add another listener from inside onRequirementsComplete.
        for (RequiredSetupListener requiredSetupListener : requirementsListeners) {
            requiredSetupListener.onRequirementsComplete();
        }
        // Clearing the list keeps each listener to a single call.
        requirementsListeners.clear();
    }

    public void addRequirementsListener(final RequiredSetupListener requiredSetupListener) {
        requirementsListeners.add(requiredSetupListener);
    }

    void registerActivity(Activity activity) {
        LanravoApplicationDelegate.registerDaggerActivity(activity);
    }

    void returnToLanravoNotInMatch(Activity activity) {
        LanravoApplicationDelegate.getCognitoTrackManager()
                .trackEvent("RETURN_TO_LANRAVO_NOT_IN_MATCH", null, null);
        // Goes home with NO_PLOW. clearProgressionFlag then runs on the UI thread right after the
        // activity is started.
        launchHome(activity, false, LanravoControlCenter::clearProgressionFlag);
    }

    public void cancelUnfinishedGameNotification(final Activity activity) {
        // Cancel unfinished game notification, with the PendingIntent it was scheduled with.
        final AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager cancels only an alarm whose PendingIntent matches, which is why the intent
        // is rebuilt through LocalNotificationService.
        alarmManager.cancel(LocalNotificationService.getUnfinishedGamePendingIntent(activity));
    }

    /**
     * Returns whether the launch requirements for the SDK have completed.
     */
    public boolean hasLaunchRequirements() {
        // Set only in onSettingsReceived and never cleared.
        return launchRequirementsMet;
    }

    /**
     * Entry point for Lanravo. Must be called before any other function is invoked.
     *
     * @param activity
     *            The activity from where this method is called. Must not be null.
     */
    public void initialize(final Activity activity, InitializationListener initializationListener) {
        // Stored first so that later settings outcomes can reach the listener.
        this.initializationListener = initializationListener;
        // The app component has to exist before getComponent and inject can use it.
        LanravoApplicationDelegate.initDagger(activity);
        // Fields must be injected here, before integrationVerification is used on the next line.
        instance.inject(LanravoApplicationDelegate.getComponent(), instance);
        // If verification fails, no settings fetch starts. verify receives the listener.
        if (!integrationVerification.verify(initializationListener)) {
            return;
        }
        startSettingsFetch();
    }

    public void processDeepLinkIntent(final Intent intent) {
        deepLinkUtil.processDeepLinkIntent(intent);
    }

    public void retryFetchSettings() {
        // Does not reset retryCount.
        fetchSettings();
    }

    private void submitScore(Activity activity, BigDecimal score, ScoreReportUtils.ScoreListener onScoresReported, LanravoScoreCallback scoreCallback, boolean allowLeaderboard) {
        submitScoreInternal(activity, score, onScoresReported, scoreCallback, allowLeaderboard);
    }

    // Routes score submission based on the current match's sync type.
    private void routeScoreSubmission(Activity activity, BigDecimal score, ScoreReportUtils.ScoreListener onScoresReported, LanravoScoreCallback scoreCallback, boolean allowLeaderboard) {
        // With no current match nothing is submitted and onScoresReported is never called.
        final Match currentMatch = LanravoContext.getCurrentMatch();
        if (currentMatch == null) {
            return;
        }
        // Server-sync matches take the Yojimbo and polling path. The custom-sync branch and the
        // default branch both end in submitScoreInternal.
        if (currentMatch.isLanravoServerSync()) {
            submitScoreToServer(activity, score, onScoresReported, scoreCallback, allowLeaderboard);
        } else if (currentMatch.isCustomServerSync()) {
            submitScore(activity, score, onScoresReported, scoreCallback, allowLeaderboard);
        } else {
            submitScoreInternal(activity, score, onScoresReported, scoreCallback, allowLeaderboard);
        }
    }

    // Inject this class in the dependency graph.
    @Override
    public void inject(LanravoApplicationDelegate.AppComponent appComponent, LanravoControlCenter lanravoControlCenter) {
        // The graph binds this controller and a fresh ControlModule, and must be built before the
        // fields can be injected.
        this.controlCenterComponent = appComponent.controlCenterBuilder()
                .controlCenter(lanravoControlCenter)
                .controlModule(new ControlModule())
                .build();
        this.controlCenterComponent.inject(this);
    }

    private void submitScoreWhenSyncDone(final Activity activity, final BigDecimal score, final ScoreReportUtils.ScoreListener onScoresReported) {
        // Waits for YojimboSyncBridge to report completion, then submits again through
        // routeScoreSubmission with no callback and allowLeaderboard set to true.
        YojimboSyncBridge.handleMatchCompleted(() -> submitScoreDefault(activity, score, onScoresReported));
    }

    private void submitScoreToServer(final Activity activity, final BigDecimal score, final ScoreReportUtils.ScoreListener onScoresReported, LanravoScoreCallback scoreCallback, boolean allowLeaderboard) {
        // While the tournament sync is pending, submission is deferred. In that case scoreCallback
        // and allowLeaderboard are not passed on.
        if (isTournamentSyncPending()) {
            submitScoreWhenSyncDone(activity, score, onScoresReported);
            return;
        }
        // Disconnects before submitting. This call only acts when the current match is
        // server-synced.
        disconnectYojimbo();
        submitScoreFlagged(activity, score, scoreCallback, allowLeaderboard);
        // Reset after submitting, so report results that arrive from here on are deferred until
        // waitForScoreReport marks the scores as reported.
        scoresReported = false;
        waitForScoreReport(new Handler(Looper.getMainLooper()), activity, onScoresReported);
    }

    private void disconnectYojimbo() {
        if (isCurrentMatchServerSync()) {
            ContraUtils.log(LOG_TAG, "d", "Lanravo received match completion. Shutting down yojimbo...");
            YojimboSyncBridge.disconnectClient();
        }
    }

    private void fetchSettings() {
        // Asynchronous. The outcome reaches either onSettingsReceived or handleSettingsFailure.
        lanravoApi.getSettings(new Callback<SettingCell[]>() {
            @Override
            public void success(final SettingCell[] settings, final Response response) {
                onSettingsReceived(settings);
            }

            @Override
            public void failure(final RetrofitError error) {
                final String message = String.format(Locale.getDefault(),
                        "Error getting Game Settings: msg: %s, response: %s, url: %s, successType: %s, cause: %s",
                        error.getMessage(), error.getResponse(), error.getUrl(), error.getSuccessType(),
                        error.getCause());
                ContraUtils.log(LOG_TAG, "e", message);

                boolean isAppDead = false;
                boolean isFixable = false;

                // An HTTP 403 marks the app as dead and is never retried. Otherwise only a
                // NETWORK-kind error can be retried. For example, a 500 response is not NETWORK,
                // so it fails at once with NO_NETWORK_MODE.
                if (error.getResponse() != null && error.getResponse().getStatus() == 403) {
                    isAppDead = true;
                } else {
                    isFixable = error.getKind() == RetrofitError.Kind.NETWORK;
                }

                handleSettingsFailure(isAppDead, isFixable);
            }
        });
    }

    private void onSettingsReceived(final SettingCell[] settings) {
        // Listeners run before updateSettings and before launchRequirementsMet becomes true, so
        // hasLaunchRequirements still returns false inside them.
        notifyRequirementsComplete();
        lanravoPreferences.updateSettings(settings);
        launchRequirementsMet = true;
        releaseStaleAssets();
        initializationListener.onSuccess();
    }

    private void waitForScoreReport(final Handler handler, final Activity activity,
            final ScoreReportUtils.ScoreListener onScoresReported) {
        // Wait for the report being created.
        if (reportScoreManager.canReport()) {
            onScoresReported.onScoresReported();
            scoresReported = true;
        } else {
            // Refresh the reportScoreManager, and try to report again.
            reportScoreManager.refreshScores(activity);
            handler.postDelayed(() -> retryScoreReport(handler, activity, onScoresReported), DELAY_MS);
        }
    }

    private void handleSettingsFailure(final boolean isAppDead, final boolean isFixable) {
        // Handle error deciding whether to retry or fail
        if (!isAppDead && isFixable && retryCount < MAX_RETRIES) {
            retryCount++;
            ContraUtils.log(LOG_TAG, "w", "Settings call failed, retrying. Retry count: " + retryCount);
            // A Handler created without a looper is bound to the calling thread's looper.
            new Handler().postDelayed(this::retryFetchSettings, RETRY_DELAY_MS);
        } else {
            retryCount = 0;
            // Any failure other than a 403 is reported as NO_NETWORK_MODE, including errors that
            // were not network errors.
            LanravoConstants.AppDisabledMode appDisabledMode = isAppDead ? LanravoConstants.AppDisabledMode.BINARY_DISABLED_MODE : LanravoConstants.AppDisabledMode.NO_NETWORK_MODE;
            initializationListener.onError("Settings call failed.", appDisabledMode);
        }
    }

    /** Whether the current tournament still has a pending server sync. */
    private boolean isTournamentSyncPending() {
        final Tournament tournament = LanravoContext.getCurrentTournament();
        final Match match = LanravoContext.getCurrentMatch();
        // A sync is pending only when there is a tournament, the match syncs through the Lanravo
        // server, and the tournament has not completed its sync.
        return tournament != null && match.isLanravoServerSync() && !tournament.isSyncCompleted();
    }

    private void submitSecondaryScore(Activity activity, BigDecimal score, BigDecimal secondaryScore, ScoreReportUtils.ScoreListener onScoresReported) {
        // DELAY_MS (500) is passed here as the retry count argument, not as a delay.
        sendScoreToReportManager(activity, score, secondaryScore, DELAY_MS, null, true);
        // Called at once, without waiting for canReport.
        onScoresReported.onScoresReported();
    }

    private void submitScoreDefault(Activity activity, BigDecimal score, ScoreReportUtils.ScoreListener onScoresReported) {
        // Always goes through routing with no score callback and with leaderboards allowed.
        submitScoreSimple(activity, score, onScoresReported);
    }


    private void emitMatchResults(final String results) {
        // Event name on which the React side receives the JSON results.
        reactController.emit("DisplayMatchResults", results);
    }

    private void forwardReportResult(HashMap reportResult, boolean isMatchReady) {
        // Re-enters notifyReportResult, which makes up the deferral loop.
        notifyReportResult(reportResult, isMatchReady);
    }

    /*Internal*/
    boolean isLastReportedMatch(String matchId) {
        final String lastMatchId = lanravoPreferences.getLastReportedMatchId();
        // matchId must not be null. A null stored id yields false.
        return matchId.equals(lastMatchId);
    }

    /*Internal*/
    boolean returnToLanravoForMatch(Activity activity, String matchId) {
        final boolean lastReportedMatch = isLastReportedMatch(matchId);
        if (lastReportedMatch) {
            // Returns to the current match, then replays the last stored result about 1 s later.
            launchHome(activity, true, LanravoControlCenter.this::reportLastMatchDelayed);
        } else {
            final String failure = "Provided match id has no score submitted, please submit score before calling this";
            ContraUtils.log(LOG_TAG, "e", failure);
        }
        return lastReportedMatch;
    }

    /**
     * Launches the Lanravo home activity, optionally returning to the current match, then runs the callback.
     */
    /*Internal*/
     void launchHome(final Activity activity, final boolean returnToActiveMatch, Runnable launchCallback) {
        final Intent intent = new Intent(activity, HomeActivity.class);
        // Sets the class loader used when the extras, such as the Match under plow_match, are
        // unpacked.
        intent.setExtrasClassLoader(Thread.currentThread().getContextClassLoader());
        if (returnToActiveMatch) {
            // The receiving activity reads plow_type, choosing SUBMIT_SCORE to return to the current
            // match and NO_PLOW to go straight home.
            intent.putExtra("plow_type", LanravoConstants.SUBMIT_SCORE);
            intent.putExtra("plow_match", LanravoContext.getCurrentMatch());
        } else {
            intent.putExtra("plow_type", LanravoConstants.NO_PLOW);
        }
        // Starting the activity is posted to the UI thread, so launchHome may be called from any
        // thread.
        activity.runOnUiThread(() -> startHomeActivity(activity, intent, launchCallback));
    }

    private static void startHomeActivity(final Activity activity, final Intent intent, final Runnable launchCallback) {
        // The result comes back to the calling activity with request code START_LANRAVO_CODE.
        activity.startActivityForResult(intent, Lanravo.START_LANRAVO_CODE);
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        // The callback runs right after the start request, not once the home activity is showing.
        if (launchCallback != null) {
            launchCallback.run();
        }
    }

    /**
     * Clears match-specific data when the current match is completed and cancels the unfinished game notification.
     */
    void clearMatchState(final Activity activity) {
        // Stop the replay.
        ReplayUtil.stopReplay();
        // Clears the match after stopping the replay, so code running later sees no current match.
        LanravoContext.clearCurrentMatch();

        // Cancel any previously posted Lanravo notifications for a game that was backgrounded.
        cancelUnfinishedGameNotification(activity);
        // Runs last, after the notification has been cancelled.
        deviceUtils.sendPreviousOrientation();
    }

    void submitScoreSimple(Activity activity, BigDecimal score, ScoreReportUtils.ScoreListener onScoresReported) {
        // Allows leaderboards and has no score callback.
        routeScoreSubmission(activity, score, onScoresReported, null, true);
    }

    void submitScoreWithCallback(Activity activity, BigDecimal score, ScoreReportUtils.ScoreListener onScoresReported, LanravoScoreCallback scoreCallback) {
        // Carries a score callback but turns leaderboards off.
        routeScoreSubmission(activity, score, onScoresReported, scoreCallback, false);
    }

    void submitDualScore(Activity activity, BigDecimal playerOneScore, BigDecimal playerTwoScore, ScoreReportUtils.ScoreListener onScoresReported) {
        Match match = LanravoContext.getCurrentMatch();
        // Without a match nothing is sent and onScoresReported is not called.
        if (match != null) {
            submitSecondaryScore(activity, playerOneScore, playerTwoScore, onScoresReported);
        }
    }

    private void retryScoreReport(final Handler handler, final Activity activity,
            final ScoreReportUtils.ScoreListener onScoresReported) {
        // Each retry repeats the full check in waitForScoreReport on the same handler.
        waitForScoreReport(handler, activity, onScoresReported);
    }

    private void submitScoreInternal(Activity activity, BigDecimal score, ScoreReportUtils.ScoreListener onScoresReported, LanravoScoreCallback scoreCallback, boolean allowLeaderboard) {
        // As in submitSecondaryScore, DELAY_MS (500) fills the retry-count argument.
        sendScoreToReportManager(activity, score, null, DELAY_MS, scoreCallback, allowLeaderboard);
        // Called right after the report is handed off, without waiting for it to finish.
        onScoresReported.onScoresReported();
    }

    private void submitScoreFlagged(Activity activity, BigDecimal score, LanravoScoreCallback scoreCallback, boolean allowLeaderboard) {
        // A retry count of 0 is used on the server-sync path.
        submitScoreWithRetries(activity, score, 0, scoreCallback, allowLeaderboard);
    }

    /**
     * Submit a score for the currently playing match.
     */
    private void submitScoreWithRetries(Activity activity, BigDecimal score, int numRetries, LanravoScoreCallback scoreCallback, boolean allowLeaderboard) {
        // No secondary score is sent. A null score turns this into an abort report.
        sendScoreToReportManager(activity, score, null, numRetries, scoreCallback, allowLeaderboard);
    }

    private void sendScoreToReportManager(Activity activity, BigDecimal playerOneScore, BigDecimal playerTwoScore, int numRetries, LanravoScoreCallback scoreCallback, boolean allowLeaderboard) {
        // The observer is read before the match and user checks, but only the abort branch uses
        // it.
        final AbortObserver abortObserver = AbortObserver.getInstance();
        final Match match = LanravoContext.getCurrentMatch();
        final User user = LanravoUserPreferences.instance(activity).getUser();
        // A missing match or user drops the submission silently, and no listener hears about it.
        if (match == null || user == null) {
            return;
        }
        final Boolean serverSync = match.isLanravoServerSync();
        // The listener depends on server sync: server-synced matches defer through
        // notifyReportResult, and others report straight to reportResultCallback.
        ScoreReportUtils.ScoreListener serverSyncListener = createReportCallback(serverSync, allowLeaderboard);
        if (playerOneScore != null) {
            // Report the score
            reportScoreManager.reportScore(user, match, playerOneScore, playerTwoScore, serverSyncListener, scoreCallback, numRetries, allowLeaderboard);
        } else {
            // Report the match aborted.
            reportScoreManager.abortMatch(user, match, playerTwoScore, serverSyncListener, numRetries, abortObserver.getAbnormalAbortType(), allowLeaderboard);
        }
    }

    private ScoreReportUtils.ScoreListener createReportCallback(final Boolean serverSync, final boolean allowLeaderboard) {
        // Unboxes the Boolean taken from the match.
        if (serverSync) {
            return new ScoreReportUtils.ScoreListener() {
                @Override
                public void onReportResult(HashMap reportResult, boolean isReady) {
                    notifyReportResult(reportResult, isReady);
                }
            };
        } else {
            return reportResultCallback;
        }
    }

    private void notifyReportResult(HashMap reportResult, boolean isReady) {
        // While scores are unreported, a non-null result is re-posted every DELAY_MS through
        // forwardReportResult until scoresReported turns true. A null result skips the wait and
        // goes straight to the callback, which logs it.
        if (reportResult != null && !scoresReported) {
            // Delay forwarding the match results while the scores are not yet reported.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> forwardReportResult(reportResult, isReady), DELAY_MS);
        } else {
            reportResultCallback.onReportResult(reportResult, isReady);
        }
    }
}
