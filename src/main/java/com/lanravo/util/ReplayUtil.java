/*
 * Starts and stops a screen-recording replay of the current match, streamed to a server over RTSP.
 * isReplayRecordingEnabled decides whether to record from the stored recording setting, the
 * match's record flag and the stored replay settings. startReplay then posts the work to one
 * lazily created background thread, where streamReplay builds a video-only H.264 session from the
 * screen projection result and starts the RTSP client. The client, session and video source are
 * static, so one replay exists at a time, and a generation counter raised by stopReplay cancels
 * posted starts that have not yet run. trackReplayEvent reports the outcome of a replay end
 * request as an analytics event.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.Surface;

import androidx.lifecycle.MutableLiveData;

import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.LanravoControlCenter;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.Tournament;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import java.util.HashMap;
import java.util.Map;

import net.ixvaza.streaming.Session;
import net.ixvaza.streaming.SessionBuilder;
import net.ixvaza.streaming.rtsp.RtspClient;
import net.ixvaza.streaming.video.VideoQuality;
import net.ixvaza.streaming.video.source.ProjectionVideoSource;

public class ReplayUtil {

    private static final String TAG = "ReplayUtil";
    private static final String REPLAY_END_API_REQUEST = "REPLAY_END_API_REQUEST";
    /**
     * Only assigned by the static block below, so getFrameRate returns 30; the stream itself takes
     * its frame rate from ReplaySettings.
     */
    private static int         sFrameRate;
    /**
     * Non-null while a stream is set up; read as the already-started marker and cleared by
     * stopReplay.
     */
    private static volatile RtspClient  mClient;
    /**
     * Raised by each stopReplay; a posted start compares it with the value captured when it was
     * posted.
     */
    private static volatile int sReplayGeneration;
    private static Session     mSession;
    /**
     * Bound to a background looper created on the first startReplay and reused afterwards.
     */
    private static Handler     mHandler;
    private static ProjectionVideoSource sVideoSource;

    static {
        sFrameRate = 30;
    }


    public static int getFrameRate() {
        return sFrameRate;
    }

    public static boolean isReplayRecordingEnabled(Activity activity, Match match, Tournament tournament) {
        return isReplayRecordingEnabled(activity, match, tournament, false);
    }

    /**
     * The setting "alwaysOn" records regardless of the match flag, "alwaysOff" never records, and
     * any other value follows match.getRecordReplay(). Replay settings and a tournament must also
     * exist. With respectRecordReplaySetting false an existing client blocks recording; with true
     * it does not. Any exception, such as from a null recording setting, gives false.
     */
    public static boolean isReplayRecordingEnabled(Activity activity, Match match, Tournament tournament, boolean respectRecordReplaySetting) {

        boolean replayShouldBeEnabled = true;

        boolean isReplayAlreadyStarted = mClient != null && !respectRecordReplaySetting;
        boolean isOsIncompatible = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

        if(isReplayAlreadyStarted || isOsIncompatible) {
            ContraUtils.log(TAG,"i",mClient != null ? "Replay was already started" : "OS version " +
                    "does not support streaming");
            return false;
        }

        if (match == null) {
            return false;
        }

        try {
            LanravoPreferences preferences =
                    LanravoPreferences.instance(activity.getApplicationContext());
            ReplaySettings replaySettings = preferences.getReplaySettings();
            String replayRecordingSetting = preferences.getReplayRecordingSetting();

            if(!replayRecordingSetting.equals("alwaysOn") &&
                    (!match.getRecordReplay() || replayRecordingSetting.equals("alwaysOff"))) {
                replayShouldBeEnabled = false;
            }

            replayShouldBeEnabled =
                    replaySettings != null && tournament != null && match != null && replayShouldBeEnabled;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return replayShouldBeEnabled;
    }

    private static MutableLiveData<Surface> sRecordingSurface;
    /**
     * Created on the first call; synchronized so concurrent callers share one instance.
     */
    public static synchronized MutableLiveData<Surface> getRecordingSurface() {
        if(sRecordingSurface == null) {
            sRecordingSurface = new MutableLiveData<>();
        }
        return sRecordingSurface;
    }

    /**
     * Runs on the handler thread. Without a player for the current user in the match nothing is
     * started and mClient stays null.
     */
    private static void streamReplay(Match match, LanravoUserPreferences userPreferences, Activity activity, ReplaySettings settings) {
        Player player = match.getPlayerByUser(userPreferences.getUser());
        if (player != null) {
            ContraUtils.log(TAG,"d","Replay player id: "+player.getId());

            Context appContext = activity.getApplicationContext();

            // Built from the screen projection result code and data kept in LanravoContext.
            sVideoSource = new ProjectionVideoSource(appContext, LanravoContext.getReplayResultCode(), LanravoContext.getReplayResultData());

            VideoQuality videoQuality = new VideoQuality();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            // Long and short sides of the full display, whatever its rotation.
            int height = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
            int width = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);

            int targetHeight = 384;
            // Scale the long side to the target short side, rounded to a multiple of 16
            int h = (int) Math.round((int) (height * ((double) targetHeight / width)) / 16.0) * 16;
            // Example for a 1080 by 1920 display: 1920 × 384/1080 is 682.67, truncated to 682,
            // divided by 16 gives 42.625, rounded to 43, so h is 688, while w is 384.
            int w = (int) Math.round(((float) targetHeight) / 16) * 16;

            boolean isLandscape = true;
            // Only the requested orientation counts: the landscape values make the width the
            // longer side, and any other value, including unspecified, gives portrait.
            switch(activity.getRequestedOrientation()){
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                    isLandscape = true;
                    break;
                default:
                    isLandscape = false;
                    break;
            }
            // Continuing the example, landscape gives 688 by 384 and portrait gives 384 by 688.
            videoQuality.resX = isLandscape ? Math.max(w, h) : Math.min(w, h);
            videoQuality.resY = isLandscape ? Math.min(w, h) : Math.max(w, h);
            videoQuality.framerate = settings.getFrameRate();
            videoQuality.bitrate = settings.getBitRate();


            // Configures the SessionBuilder
            SessionBuilder sessionBuilder = SessionBuilder.getInstance()
                    .setContext(activity.getApplicationContext())
                    .setAudioEncoder(SessionBuilder.AUDIO_NONE)
                    .setVideoEncoder(SessionBuilder.VIDEO_H264)
                    .setPreviewOrientation(1)
                    .setVideoSource(sVideoSource);

            mSession = sessionBuilder.build();
            mSession.getVideoTrack().setVideoQuality(videoQuality);

            mClient = new RtspClient();
            mClient.setSession(mSession);

            mClient.setCredentials(settings.getLogin(), settings.getPassword());
            // A port that is not a number makes parseInt throw; the runnable in startReplay
            // catches that and calls stopReplay.
            mClient.setServerAddress(settings.getHost(), Integer.parseInt(settings.getPort()));
            // The path is the application name followed by the player id, for example /app/42.
            String streamPath = "/" + settings.getApplicationName() + "/" + player.getId();
            mClient.setStreamPath(streamPath);

            int transportMode = RtspClient.TRANSPORT_TCP;
            // Only an exact lowercase "udp" switches away from TCP; a null protocol keeps TCP.
            if ("udp".equals(settings.getNetworkProtocol())) {
                transportMode = RtspClient.TRANSPORT_UDP;
            }
            mClient.setTransportMode(transportMode);

            mClient.startStream();
        } else {
            ContraUtils.log(TAG, "e", "Could not find player in tournament");
        }
    }

    /**
     * Returns at once when recording is not enabled. Settings are read on the calling thread, and
     * the stream is built later on the handler thread.
     */
    public static void startReplay(Activity activity, Match match, Tournament tournament) {
        if (!isReplayRecordingEnabled(activity, match, tournament)) {
            return;
        }
        try {
            getRecordingSurface().postValue(null);
            LanravoPreferences preferences =
                    LanravoPreferences.instance(activity.getApplicationContext());
            LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(activity.getApplicationContext());
            ReplaySettings settings = preferences.getReplaySettings();

            if (mHandler == null) {
                HandlerThread handlerThread = new HandlerThread("com.lanravo.sdk.replays");
                handlerThread.start();
                mHandler = new Handler(handlerThread.getLooper());
            }

            // Streaming runs on the handler thread, so errors in it are caught there and
            // stop the replay.
            final int generation = sReplayGeneration;
            Runnable runnable = () -> {
                synchronized (ReplayUtil.class) {
                    // Holding the class lock, which stopReplay also takes, makes this check and
                    // the start atomic with respect to a stop. A stop after posting raises the
                    // generation and drops this start, and an existing client drops it too.
                    if (generation != sReplayGeneration || mClient != null) {
                        return;
                    }
                    try {
                        streamReplay(match, userPreferences, activity, settings);
                    } catch (Exception e) {
                        ContraUtils.log(TAG, "e", e, "Could not start replay");
                        // stopReplay synchronizes on the same class lock, which this thread
                        // already holds, so the call re-enters without blocking.
                        stopReplay();
                    }
                }
            };
            mHandler.post(runnable);

        } catch (Exception e) {
            ContraUtils.log(TAG, "e", e, "Could not start replay");
            stopReplay();
        }
    }

    /**
     * Works with nothing running: it still raises the generation and clears the static fields.
     * Clearing in finally means a failing stopStream leaves no client behind, so a later start can
     * proceed.
     */
    public static synchronized void stopReplay() {
        sReplayGeneration++;
        try {
            if (mClient != null) {
                mClient.stopStream();
            }
        } catch (Exception e) {
            ContraUtils.log(TAG, "e", e, "Could not stop replay");

        } finally {
            mClient = null;
            mSession = null;
            sVideoSource = null;
        }
    }

    /**
     * Track returned event for stopping replay
     * @param success whether the replay end request succeeded; ignored when no match is in progress
     */
    public static void trackReplayEvent(boolean success){
        LanravoControlCenter.get();
        Map<String, String> props = new HashMap<>();
        if(!Lanravo.isMatchInProgress()){
            props.put("result", "no_replay");
        }else if(success){
            props.put("result", "success");
        }else{
            props.put("result", "failure");
        }
        // Sent under the REPLAY_END_API_REQUEST event name with a single result property.
        LanravoApplicationDelegate.getCognitoTrackManager()
                .trackEvent(REPLAY_END_API_REQUEST, props, null);
    }
}
