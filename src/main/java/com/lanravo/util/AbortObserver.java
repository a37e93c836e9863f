/*
 * Records how a match ended by keeping marker files on disk, so an abort can still be reported on
 * a later launch. startObservingMatch stores the match ids and rebuilds one AbortSentinelFile per
 * tracked abort type. While observing, the lifecycle callbacks swap which files are present: the
 * crash marker in the foreground, the background marker after pause, the terminate marker after
 * destroy. checkForAbortedStates later reads the highest-priority leftover file, reports it
 * through the score-reporting utility and deletes every file.
 */
package com.lanravo.util;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.lanravo.LanravoApplicationDelegate;

import java.lang.ref.WeakReference;

public class AbortObserver implements LifecycleObserver {

    private static AbortObserver mAbortObserver;
    /**
     * Held weakly so the shared instance does not keep an activity alive; checkForAbortedStates
     * swaps in a fresh context once this one is cleared.
     */
    private WeakReference<Context> mContext;
    private boolean mIsObserving = false;
    private AbortSentinelFile.MatchAbortType mAbnormalAbortType = null;
    private static String TAG = "AbortObserver";

    private AbortSentinelFile mCrashFile;
    private AbortSentinelFile mBackgroundFile;
    private AbortSentinelFile mTerminateFile;
    private AbortSentinelFile mSyncConnectFile;

    private String mUserId;
    private String mMatchId;
    private String mTournamentPlayerId;


    private AbortObserver(Context context) {
        this.mContext = new WeakReference<>(context);
        initializeSentinelFiles();
    }

    public static AbortObserver getEphemeralInstance(Context context) {
        return new AbortObserver(context);
    }

    /**
     * Created lazily with the application context on first call and reused afterwards;
     * getEphemeralInstance instead returns a new unshared object each time.
     */
    public static AbortObserver getInstance() {
        if (mAbortObserver == null) {
            mAbortObserver = new AbortObserver(LanravoApplicationDelegate.getContext());
        }
        return mAbortObserver;
    }

    /**
     * Until startObservingMatch sets the ids, these objects carry null ids, and
     * AbortSentinelFile.install then writes nothing and returns false.
     */
    private void initializeSentinelFiles() {
        this.mBackgroundFile = new AbortSentinelFile(mMatchId, mTournamentPlayerId, mUserId, AbortSentinelFile.MatchAbortType.BACKGROUND_ABORT);
        this.mCrashFile = new AbortSentinelFile(mMatchId, mTournamentPlayerId, mUserId, AbortSentinelFile.MatchAbortType.UNINTENTIONAL_ABORT);
        this.mSyncConnectFile = new AbortSentinelFile(mMatchId, mTournamentPlayerId, mUserId, AbortSentinelFile.MatchAbortType.SYNC_CONNECT_FAILED_ABORT);
        this.mTerminateFile = new AbortSentinelFile(mMatchId, mTournamentPlayerId, mUserId, AbortSentinelFile.MatchAbortType.TERMINATED_ABORT);
    }

    private void removeAllFiles() {
        ContraUtils.log(TAG, "d", "removeAllFiles");
        this.mBackgroundFile.uninstall(this.mContext.get());
        this.mCrashFile.uninstall(this.mContext.get());
        this.mSyncConnectFile.uninstall(this.mContext.get());
        this.mTerminateFile.uninstall(this.mContext.get());
    }

    public void checkForAbortedStates(Context context) {
        ContraUtils.log(TAG, "d", "checkForAbortedStates");
        if (this.mContext == null || this.mContext.get() == null) {
            this.mContext = new WeakReference<Context>(context);
        }
        // Checked in fixed priority order, so when several files exist only the first is reported:
        // connection failure, then terminated, then background, then crash.
        AbortSentinelFile.MatchAbortType abortedStateToSendScore = null;
        if (AbortSentinelFile.exists(this.mContext.get(), AbortSentinelFile.MatchAbortType.SYNC_CONNECT_FAILED_ABORT)) {
            abortedStateToSendScore = AbortSentinelFile.MatchAbortType.SYNC_CONNECT_FAILED_ABORT;
        } else if (AbortSentinelFile.exists(this.mContext.get(), AbortSentinelFile.MatchAbortType.TERMINATED_ABORT)) {
            abortedStateToSendScore = AbortSentinelFile.MatchAbortType.TERMINATED_ABORT;
        } else if (AbortSentinelFile.exists(this.mContext.get(), AbortSentinelFile.MatchAbortType.BACKGROUND_ABORT)) {
            abortedStateToSendScore = AbortSentinelFile.MatchAbortType.BACKGROUND_ABORT;
        } else if (AbortSentinelFile.exists(this.mContext.get(), AbortSentinelFile.MatchAbortType.UNINTENTIONAL_ABORT)) {
            abortedStateToSendScore = AbortSentinelFile.MatchAbortType.UNINTENTIONAL_ABORT;
        }
        if (abortedStateToSendScore != null) {
            ContraUtils.log(TAG, "d", "found: " + abortedStateToSendScore.toString());
            AbortSentinelFile sentinelFileToSendScore = AbortSentinelFile.getSentinelFileForType(this.mContext.get(), abortedStateToSendScore);
            // Null means the file could not be read back; the files then stay on disk and a later
            // check tries again.
            if (sentinelFileToSendScore != null) {
                LanravoApplicationDelegate.getReportScoreUtils().abortMatchWithState(this.mContext.get(), sentinelFileToSendScore.mUserId, sentinelFileToSendScore.mMatchId, abortedStateToSendScore, false);
                // Deletes every type, not just the reported one, so the same match is not reported
                // twice.
                removeAllFiles();
            }
        }
    }

    /**
     * Clears any pending connection-failure marker and marks the match as running, so a kill from
     * here on is reported as unintentional.
     */
    public void didStartMatch() {
        this.mSyncConnectFile.uninstall(this.mContext.get());
        this.mCrashFile.install(this.mContext.get());
    }

    public AbortSentinelFile.MatchAbortType getAbnormalAbortType() {
        return this.mAbnormalAbortType;
    }

    public void hardResetObserver() {
        this.mAbnormalAbortType = null;
        this.removeAllFiles();
        this.stopObservingMatch();
    }

    public void matchDidComplete() {
        ContraUtils.log(TAG, "d", "matchDidComplete");
        resetObserver();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        if (this.mIsObserving) {
            ContraUtils.log(TAG, "d", "onCreate");
            this.mCrashFile.install(this.mContext.get());

        }
    }

    /**
     * Going to the background swaps the crash marker for the background marker; onResume reverses
     * this.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (this.mIsObserving) {
            ContraUtils.log(TAG, "d", "onPause");
            this.mBackgroundFile.install(this.mContext.get());
            this.mCrashFile.uninstall(this.mContext.get());
            this.mTerminateFile.uninstall(this.mContext.get());
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (this.mIsObserving) {
            ContraUtils.log(TAG, "d", "onResume");
            this.mBackgroundFile.uninstall(this.mContext.get());
            this.mCrashFile.install(this.mContext.get());
            this.mTerminateFile.uninstall(this.mContext.get());
        }
    }

    /**
     * After destroy only the terminate marker remains, so the next check reports TERMINATED_ABORT
     * ahead of background or crash.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onTerminate() {
        if (this.mIsObserving) {
            ContraUtils.log(TAG, "d", "onTerminate");
            this.mBackgroundFile.uninstall(this.mContext.get());
            this.mCrashFile.uninstall(this.mContext.get());
            this.mTerminateFile.install(this.mContext.get());
        }
    }

    /**
     * A pending connection-failure marker blocks the reset, keeping all files and the observing
     * flag so checkForAbortedStates can still report it.
     */
    public void resetObserver() {
        if (!AbortSentinelFile.exists(this.mContext.get(), AbortSentinelFile.MatchAbortType.SYNC_CONNECT_FAILED_ABORT)) {
            this.hardResetObserver();
        }
    }

    /**
     * Installs the connection-failure marker whatever type is passed; the type itself is only kept
     * in memory for getAbnormalAbortType.
     */
    public void setAbnormalAbortType(AbortSentinelFile.MatchAbortType abnormalAbortType) {
        this.mAbnormalAbortType = abnormalAbortType;
        this.mSyncConnectFile.install(this.mContext.get());
    }

    public void startObservingMatch(String userId, String matchId, String tournamentPlayerId) {
        ContraUtils.log(TAG, "d", "startObservingMatch");
        // Resets first so markers from the previous match are deleted before the ids change; this
        // also sets observing false, which the lines below turn back on.
        this.hardResetObserver();
        this.mUserId = userId;
        this.mMatchId = matchId;
        this.mTournamentPlayerId = tournamentPlayerId;
        this.mIsObserving = true;
        // Must follow the id assignments, because the sentinel objects take the ids when
        // constructed.
        this.initializeSentinelFiles();
    }

    public void stopObservingMatch() {
        this.mIsObserving = false;
    }
}
