/*
 * Sends a match's final score or its abort to the server and handles the result on the main
 * thread. The public `reportScore` and `abortMatch` overloads fill in defaults and build a
 * `MatchPatch`. A finished patch carries state FINISHED with the score, and an abort patch carries
 * state ABORTED with an abort type. The patch goes to the inner `ScoreSubmitter`, which builds a
 * submit key and calls `UserApi.updateScore` with a `SubmitCallback`. On success the callback
 * stores the response, clears the pending match, stops abort tracking and notifies the listeners.
 * On failure it offers a retry dialog and saves the match as pending. A separate static
 * `canReport` gate is closed by `savePendingMatch` and reopened by `clearPendingMatch` or by
 * `refreshScores` once a fetched match is completed.
 */
package com.lanravo.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Pair;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.gson.GsonBuilder;
import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.LanravoScoreCallback;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.User;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.AbortObserver;
import com.lanravo.util.AbortSentinelFile;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LanravoTerminateService;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@Singleton
public class ScoreReportUtils {
    private static final String LOG_TAG = "REPORT_SCORE_UTILS";
    private static final String STATE_FINISHED = "FINISHED";
    private static final String STATE_ABORTED = "ABORTED";

    @Inject
    public UserApi userApi;
    @Inject
    public DeviceUtils deviceUtils;
    @Inject
    PreferencesManager.LanravoManager lanravoManager;

    /**
     * Static, so it is shared by every instance. It starts true and turns false only in
     * `savePendingMatch` or when `applyMatchState` sees an incomplete match.
     */
    private static boolean canReport = true;
    /**
     * True while a `getMatch` request from `fetchScores` is outstanding, so `refreshScores` never
     * starts a second one.
     */
    private static boolean fetching;
    /**
     * One submitter per instance, so every submission shares its `responded` flag and the outer
     * `submitting` flag.
     */
    private ScoreSubmitter submitter = new ScoreSubmitter();

    /**
     * A non-static inner class, so it can use the outer `userApi`, `lanravoManager` and
     * `submitting` directly.
     */
    private class ScoreSubmitter {
        private static final String ACTION_SUBMIT = "SUBMIT";
        private static final String ACTION_ABORT = "ABORT";
        private static final String KEY_LAST_SCORE = "lastScoreString";

        /**
         * Cleared at the start of each `submitScore` and set when either Retrofit callback
         * arrives.
         */
        boolean responded;

        /**
         * Marks a submission as in progress before any check. When the user has no player in the
         * match, no request is sent and the failure path runs at once. That path may show the
         * retry dialog and saves the match as pending.
         */
        private void submitScore(
                final User user,
                final Match match,
                final UserApi.MatchPatch patch,
                final BigDecimal score,
                final ScoreListener callback,
                final LanravoScoreCallback lanravoCallback,
                final int numRetries,
                final boolean userInitiated) {
            responded = false;
            submitting = true;
            final Player player = match.getPlayerByUser(user);

            if (player == null) {
                onSubmitFailure(user, match, patch, score, callback, lanravoCallback, numRetries, userInitiated);
                return;
            }

            // Worked example: a finished score of 1500 gives "SUBMIT-m1-p7-1500-FINISHED". An
            // abort has a null `patch.score`, so it gives "SUBMIT-m1-p7-ABORT-ABORTED". A retry of
            // the same patch therefore sends the same key.
            final String submitKey = String.format(Locale.getDefault(), "%s-%s-%s-%s-%s",
                    ACTION_SUBMIT,
                    match.getId(),
                    player.getId(),
                    patch.score != null ? patch.score : ACTION_ABORT,
                    patch.state);
            sendScore(user, match, patch, score, callback, lanravoCallback, numRetries, submitKey, player, userInitiated);
        }

        /**
         * The `SubmitCallback` keeps every argument, so a failure can hand the same inputs back to
         * `submitScore` through the retry dialog.
         */
        private void sendScore(
                final User user,
                final Match match,
                final UserApi.MatchPatch patch,
                final BigDecimal score,
                final ScoreListener callback,
                final LanravoScoreCallback lanravoCallback,
                final int numRetries,
                final String submitKey,
                final Player player,
                final boolean userInitiated) {
            userApi.updateScore(user.getId(), match.getId(), player.getId(), submitKey, patch,
                    new SubmitCallback(match, patch, callback, lanravoCallback, userInitiated, user, score, numRetries));
        }

        /**
         * Runs on the main thread through `SuccessRunnable`. Abort tracking is finished and its
         * lifecycle observer removed before the listeners hear the result. The terminate service
         * is stopped only when an application context is available.
         */
        final void onSubmitSuccess(HashMap responseMap, final ScoreListener callback, final LanravoScoreCallback lanravoCallback, boolean userInitiated) {
            // The score is submitted, so the match is complete and no longer watched for aborts
            AbortObserver.getInstance().matchDidComplete();
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(AbortObserver.getInstance());
            if (callback != null) {
                callback.onReportResult(responseMap, userInitiated);
            }
            if (lanravoCallback != null) {
                lanravoCallback.success();
            }

            Context context = LanravoApplicationDelegate.getContext();
            if (context != null) {
                context.stopService(new Intent(context, LanravoTerminateService.class));
            }
        }

        /**
         * A negative `numRetries` suppresses the dialog, and `abortMatchWithState` passes -1. The
         * listeners are notified and the match is saved as pending in every case. A retry passes
         * the same count back, so each failed retry offers the dialog again.
         */
        final void onSubmitFailure(
                final User user,
                final Match match,
                final UserApi.MatchPatch patch,
                final BigDecimal score,
                final ScoreListener callback,
                final LanravoScoreCallback lanravoCallback,
                final int numRetries,
                final boolean userInitiated) {
            // allow the user to retry if appropriate
            if (numRetries >= 0) {
                showRetryDialog(user, match, patch, score, callback, numRetries);
            }

            // notify the callback
            if (callback != null) {
                // A null ranking map tells the listener the report failed.
                callback.onReportResult(null, userInitiated);
            }

            if (lanravoCallback != null) {
                lanravoCallback.failure(new Exception("Report score failed"));
            }

            // set the partial data to shared preferences
            LanravoPreferences.instance().setPendingMatch(user, match);
        }

        /**
         * Builds three parts. The time-to-submit text is left out, as an empty string, when
         * `isLanravoServerSync()` is true.
         */
        private String buildErrorMessage(Match match, Context context) {
            return String.format("%s %s\n\n%s",
                    context.getString(R.string.skz_uh_oh_general_error_message),
                    match.isLanravoServerSync() ? "" : context.getString(R.string.skz_time_to_submit_message),
                    context.getString(R.string.skz_retry_when_connected_message));
        }

        private void showRetryDialog(
                final User user,
                final Match match,
                final UserApi.MatchPatch patch,
                final BigDecimal score,
                final ScoreListener callback,
                final int numRetries) {

            // When no home activity is available, this method re-posts itself to the main looper
            // every 200 ms, with no limit on attempts, until one appears.
            final Activity activity = HomeActivity.getHomeActivity();
            if (activity != null) {
                final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setMessage(submitter.buildErrorMessage(match, activity))
                        .setPositiveButton(R.string.skz_general_error_retry, (dialog, which) -> {
                            dialog.dismiss();
                            // Retry through the dialog always counts as user initiated and drops
                            // the LanravoScoreCallback, so it hears only about the first attempt.
                            submitter.submitScore(user, match, patch, score, callback, null, numRetries, true);
                        })
                        .setOnDismissListener(dialog -> submitting = false)
                        .create();
                // Tapping outside the dialog does not close it. The back button still can, because
                // the dialog stays cancelable by default.
                alertDialog.setCanceledOnTouchOutside(false);
                // `show` is posted to the UI thread because `submitScore` can reach this method on
                // the caller's thread when no player is found.
                activity.runOnUiThread(alertDialog::show);
            } else {
                //We are unable to retrieve the active activity, lets try again in 200 milliseconds
                new Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                ScoreSubmitter.this.showRetryDialog(user, match, patch, score, callback, numRetries);
                            }
                        }
                        , 200);
            }
        }

        /**
         * Retrofit callback that holds every submission input, so the runnables below can resume
         * on the main thread with them.
         */
        class SubmitCallback implements Callback<HashMap> {
            final Match match;
            final UserApi.MatchPatch patch;
            final ScoreListener listener;
            final LanravoScoreCallback callback;
            final boolean userInitiated;
            final User user;
            final BigDecimal score;
            final int retries;

            SubmitCallback(final Match match,
                           final UserApi.MatchPatch patch,
                           final ScoreListener listener,
                            final LanravoScoreCallback callback,
                           final boolean userInitiated,
                           final User user,
                           final BigDecimal score,
                           final int retries) {
                this.match = match;
                this.patch = patch;
                this.listener = listener;
                this.callback = callback;
                this.userInitiated = userInitiated;
                this.user = user;
                this.score = score;
                this.retries = retries;
            }

            @Override
            public void success(final HashMap result, Response response) {
                // Clears `submitting` on the network callback thread before the work is handed to
                // the main thread.
                responded = true;
                submitting = false;

                // The response is stored as JSON against the match id before `lastScoreString` is
                // added, so the stored JSON does not contain it. `serializeNulls` keeps null
                // response fields in the JSON.
                lanravoManager.setMatchHasReportedScore(match.getId(), new GsonBuilder().serializeNulls().create().toJson(result));

                // For an abort, `patch.score` is null, so listeners see a null last score.
                result.put(KEY_LAST_SCORE, patch.score);
                LanravoPreferences.instance().setPendingMatch(null, null);

                //Resetting abort observer
                AbortObserver.getInstance().hardResetObserver();

                // Listener and service work is posted to the main looper because Retrofit may
                // deliver this callback on another thread.
                new Handler(Looper.getMainLooper()).post(new SuccessRunnable(this, result));
            }

            @Override
            public void failure(RetrofitError error) {
                // `submitting` stays set here. It is cleared only when the retry dialog is
                // dismissed or a later attempt succeeds.
                responded = true;
                new Handler(Looper.getMainLooper()).post(new FailureRunnable(this));
            }

            /**
             * Carries the callback and the response map to `onSubmitSuccess` on the main thread.
             */
            class SuccessRunnable implements Runnable {
                final SubmitCallback submitCallback;
                final HashMap responseMap;

                SuccessRunnable(SubmitCallback submitCallback, HashMap responseMap) {
                    this.submitCallback = submitCallback;
                    this.responseMap = responseMap;
                }

                @Override
                public void run() {
                    onSubmitSuccess(responseMap, submitCallback.listener, submitCallback.callback, submitCallback.userInitiated);
                }
            }

            /**
             * Replays the stored inputs into `onSubmitFailure` on the main thread.
             */
            class FailureRunnable implements Runnable {
                final SubmitCallback submitCallback;

                FailureRunnable(SubmitCallback submitCallback) {
                    this.submitCallback = submitCallback;
                }

                @Override
                public void run() {
                    onSubmitFailure(submitCallback.user,
                            submitCallback.match,
                            submitCallback.patch,
                            submitCallback.score,
                            submitCallback.listener,
                            submitCallback.callback,
                            submitCallback.retries,
                            submitCallback.userInitiated);
                }
            }

        }
    }

    /**
     * Package-private so that only code in this package, such as the factory's `newInstance`, can
     * construct it.
     */
    @Inject
    ScoreReportUtils() {
    }

    /**
     * Set by `submitScore`. Cleared by a successful response or by the retry dialog being
     * dismissed.
     */
    boolean submitting;

    /**
     * Closes the report gate, then saves the stored user and the current match as pending. Either
     * may be null, which is logged as "null".
     */
    public void savePendingMatch(Context context) {
        canReport = false;
        final User user = LanravoUserPreferences.instance(context).getUser();
        final Match match = LanravoContext.getCurrentMatch();

        ContraUtils.log(LOG_TAG, "d", String.format(Locale.getDefault(),
                "setPendingMatch called: User: %s | Match: %s",
                user == null ? "null" : user.toString(), match == null ? "null" : match.toString()));
        LanravoPreferences.instance().setPendingMatch(user, match);
    }

    public boolean isSubmitting() {
        return submitting;
    }

    /**
     * All methods are no-ops, so subclasses override only what they need. Only `onReportResult` is
     * called in this class, with null on failure.
     */
    public abstract static class ScoreListener {
        public void onScoresReported() {
        }

        public void onUserCancel() {
        }

        public void onReportResult(HashMap userRanking, boolean userInitiated) {
        }
    }

    /**
     * When there is no current match or the user has no player in it, the gate is reopened and no
     * request is sent. A failed fetch only clears `fetching`, so `canReport` stays false and the
     * next `refreshScores` tries again.
     */
    private void fetchScores(final Context context) {
        final User user = LanravoUserPreferences.instance(context).getUser();
        final Match match = LanravoContext.getCurrentMatch();

        // do not fetch scores if the request cannot be fulfilled, and re-allow report
        if (match == null || match.getPlayerByUser(user) == null) {
            ContraUtils.log(LOG_TAG, "d", String.format(Locale.getDefault(),
                    "fetchScores: Unable to fulfill request: %s",
                    match == null ? "Match Not Found" : "Player Not Found In Match"));
            canReport = true;
            return;
        }

        fetching = true;
        userApi.getMatch(user.getId(), match.getId(), new Callback<Match>() {
            @Override
            public void success(Match result, Response response) {
                fetching = false;
                applyMatchState(result);
            }

            @Override
            public void failure(RetrofitError error) {
                fetching = false;
            }
        });
    }

    /**
     * Defaults: null listener, then zero retries, then `INTENTIONAL_ABORT`, then no bot score.
     * Every overload ends at the seven-argument version.
     */
    public void abortMatch(final User user,
                           final Match match,
                           final boolean userInitiated) {
        abortMatch(user, match, null, userInitiated);
    }

    public void abortMatch(final User user,
                           final Match match,
                           final ScoreListener callback,
                           final boolean userInitiated) {
        abortMatch(user, match, callback, 0, userInitiated);
    }

    public void abortMatch(final User user,
                           final Match match,
                           final ScoreListener callback,
                           final int numRetries,
                           final boolean userInitiated) {
        abortMatch(user, match, callback, numRetries, AbortSentinelFile.MatchAbortType.INTENTIONAL_ABORT, userInitiated);
    }

    public void abortMatch(final User user,
                           final Match match,
                           final ScoreListener callback,
                           final int numRetries,
                           final AbortSentinelFile.MatchAbortType abortType,
                           final boolean userInitiated) {
        abortMatch(user, match, null, callback, numRetries, abortType, userInitiated);
    }

    public void abortMatch(final User user,
                           final Match match,
                           final BigDecimal botScore,
                           final ScoreListener callback,
                           final int numRetries,
                           final AbortSentinelFile.MatchAbortType abortType,
                           final boolean userInitiated) {
        // A null `abortType` falls back to `INTENTIONAL_ABORT`. `patch.score` stays null, so the
        // submit key uses "ABORT" and no score is passed on.
        AbortSentinelFile.MatchAbortType safeAbortType = abortType == null ? AbortSentinelFile.MatchAbortType.INTENTIONAL_ABORT : abortType;
        UserApi.MatchPatch patch = new UserApi.MatchPatch();
        patch.state = STATE_ABORTED;
        patch.abort_state = safeAbortType.toString();
        if (botScore != null) {
            patch.bot_score = botScore;
        }
        // Aborts never carry a `LanravoScoreCallback`.
        submitter.submitScore(user, match, patch, null, callback, null, numRetries, userInitiated);
        ContraUtils.log(LOG_TAG, "d", "abort: patch.abort_state: " + patch.abort_state);
    }

    /**
     * The gate is reopened even when the preferences instance is missing and the pending match
     * cannot be cleared.
     */
    public void clearPendingMatch() {
        canReport = true;
        if (LanravoPreferences.instance() == null) {
            ContraUtils.log(LOG_TAG, "e", "clearPendingMatch failed: LanravoPreferences not found");
            return;
        }
        LanravoPreferences.instance().setPendingMatch(null, null);
    }

    /**
     * Defaults: no listener and no `LanravoScoreCallback`, then zero retries, which still allows
     * the retry dialog.
     */
    public void reportScore(final User user,
                            final Match match,
                            final BigDecimal score,
                            final boolean userInitiated) {
        reportScore(user, match, score, null, null, userInitiated);
    }


    public void reportScore(final User user,
                            final Match match,
                            final BigDecimal score,
                            final ScoreListener callback,
                            final LanravoScoreCallback lanravoCallback,
                            final boolean userInitiated) {
        reportScore(user, match, score, callback, lanravoCallback, 0, userInitiated);
    }

    public void reportScore(final User user,
                            final Match match,
                            final BigDecimal score,
                            final ScoreListener callback,
                            final LanravoScoreCallback lanravoCallback,
                            final int numRetries,
                            final boolean userInitiated) {
        // Sends a FINISHED patch with the score and the matchmaker match id, and no bot score.
        final UserApi.MatchPatch patch = new UserApi.MatchPatch();
        patch.state = STATE_FINISHED;
        patch.score = score;
        patch.matchmakerMatchId = match.getMatchmakerMatchId();
        submitter.submitScore(user, match, patch, score, callback, lanravoCallback, numRetries, userInitiated);
    }

    /**
     * Same as the seven-argument version, except that a non-null `botScore` is added to the patch.
     */
    public void reportScore(final User user,
                            final Match match,
                            final BigDecimal score,
                            final BigDecimal botScore,
                            final ScoreListener callback,
                            final LanravoScoreCallback lanravoCallback,
                            final int numRetries,
                            final boolean userInitiated) {
        final UserApi.MatchPatch patch = new UserApi.MatchPatch();
        patch.state = STATE_FINISHED;
        patch.score = score;
        if (botScore != null) {
            patch.bot_score = botScore;
        }
        patch.matchmakerMatchId = match.getMatchmakerMatchId();
        submitter.submitScore(user, match, patch, score, callback, lanravoCallback, numRetries, userInitiated);
    }

    public void abortMatchWithState(Context context, String userId, String matchId, AbortSentinelFile.MatchAbortType abortType, boolean userInitiated) {
        ContraUtils.log(LOG_TAG, "d", "abortMatchWithState: " + abortType.toString());
        LanravoPreferences lanravoPreferences = LanravoPreferences.instance();
        // Falls back to the context-based instance when no preferences singleton exists yet.
        if (LanravoPreferences.instance() == null) {
            lanravoPreferences = LanravoPreferences.instance(context);
        }
        Pair<User, Match> pendingMatch = lanravoPreferences.getPendingMatch();

        if (pendingMatch == null) {
            ContraUtils.log(LOG_TAG, "d", "abortMatchWithState: MatchNotFound: No Match aborted");
            return;
        }

        User user = pendingMatch.first;
        Match match = pendingMatch.second;

        // Aborts only when the stored pending match belongs to the given user and match ids.
        // Passing -1 retries suppresses the retry dialog.
        if (user.getId().equals(userId) && match.getId().equals(matchId)) {
            abortMatch(user, match, null, -1, abortType, userInitiated);
        } else {
            ContraUtils.log(LOG_TAG, "d", "abortMatchWithState: userId and/or matchId do not match data stored from pending match " +
                    user.getId() + " vs " + userId + " AND " + match.getId() + " vs " + matchId);
        }
    }

    public boolean canReport() {
        return canReport;
    }

    /**
     * Does nothing while reporting is already allowed or a fetch is in flight. For example, after
     * `savePendingMatch` the gate is false, so a call here fetches the match.
     */
    public void refreshScores(final Context context) {
        if (canReport || fetching) {
            return;
        }

        fetchScores(context);
    }

    private void applyMatchState(final Match match) {
        final List<Player> players = match.getPlayers();
        // Ignores a match whose player list is null, empty or not yet full. For example, with
        // `getNumPlayers()` at 2 and one player listed, `canReport` is left unchanged.
        if (players == null || players.size() == 0 || players.size() != match.getNumPlayers()) {
            return;
        }

        // Assigns rather than only enabling, so an incomplete match keeps reporting blocked.
        canReport = match.isCompleted();
    }
}
