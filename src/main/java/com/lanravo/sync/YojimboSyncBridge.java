/*
 * Connects this app to a native sync client and relays the client's match events to whatever
 * delegate `LanravoSync` currently holds. `connectClient` resets the shared static state, resolves
 * the player ids from the match, and starts the native connection on a background thread. The
 * native layer then calls the `SyncDelegate` methods here. Each event is delivered at once, queued
 * in `mDataQueue` while no delegate is registered or the game activity is paused, or dropped,
 * depending on the event. The queue is drained on resume, after `registerSyncDelegate`, and before
 * match completion. Text messages with the lanravo scheme are kept out of the game data stream and
 * used to measure round-trip latency, and `startAnalytics` runs main-thread loops that feed those
 * figures to the sync overlay.
 */
package com.lanravo.sync;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.LanravoSync;
import com.lanravo.UnitySyncDataWrapper;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.AbortObserver;
import com.lanravo.util.AbortSentinelFile;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LanravoBaseActivity;
import com.lanravo.util.SyncOverlayView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class acts as a bridge for the JNI layer talking to the SDK.
 */
public class YojimboSyncBridge implements LanravoSync.SyncDelegate {

    private static final String TAG = "YOJIMBO_SYNC_BRIDGE";

    /**
     * Main-looper handler, created lazily by `startAnalytics` or `handleMatchCompleted`; it runs
     * the probe loop, the overlay loop and the shutdown timer, and stays null until one of those
     * runs.
     */
    private static Handler mHandler;

    /**
     * Client property keys read once in the static block; a property that returns -1 falls back to
     * a built-in default.
     */
    private static final String ANALYTICS_INTERVAL_ATTRIBUTE_KEY = "sync_device_to_device_message_interval_millis";
    private static final String MAX_DATA_LENGTH_ATTRIBUTE_KEY = "sync_max_message_size";
    private static final String MAX_DISCONNECT_TIME_ATTRIBUTE_KEY = "sync_max_disconnection_millis";
    private static final String PREGAME_DISCONNECT_TIME_ATTRIBUTE_KEY = "sync.versus.pregameAbortTimeout.millis";
    /**
     * Reconnect budget in ms, 30000 by default; it is passed to `connect_client` and is the base
     * of the average-disconnect figure on the overlay.
     */
    private static final int MAX_DISCONNECT_TIME;
    /**
     * Pregame abort timeout in ms, 15000 by default, passed to `connect_client`.
     */
    private static final int PREGAME_DISCONNECT_TIME;
    /**
     * Period in ms of the probe loop and the interval given to native analytics, 1000 by default.
     */
    private static final int ANALYTICS_DELAY_MILLIS;
    /**
     * Largest payload `sendData` accepts, 32 * 1024 = 32768 bytes by default.
     */
    private static final int MAX_DATA_LENGTH;

    private static final String JNI_BRIDGE_ANALYTICS_MESSAGE = "jniBridgeAnalyticsMessage";
    private static final String SHOULD_FORWARD_MESSAGE = "shouldForwardMessage";

    /**
     * Log prefix for callbacks that arrive before a delegate is registered.
     */
    private static final String PREGAME_LOG = "Game Not Yet Registered: ";
    private static final String CONNECTING = "Connecting...";
    private static final String ILLEGAL_ARGUMENT_EXCEPTION = "IllegalArgumentException";
    private static final String LANRAVO = "lanravo";

    /**
     * Deferred delegate calls in FIFO order, filled by `addCallableToQueue` and run by
     * `processQueuedData`; `connectClient` and `disconnectClient` clear it so nothing from an old
     * match carries over.
     */
    private static Queue<Callable> mDataQueue = new ConcurrentLinkedQueue<>();

    // Callback methods
    private static final String ON_CURRENT_PLAYER_HAS_LOST_CONNECTION = "on_current_player_has_lost_connection";
    private static final String ON_OPPONENT_HAS_LOST_CONNECTION = "onOpponentHasLostConnection";
    private static final String ON_CURRENT_PLAYER_HAS_RECONNECTED = "on_current_player_has_reconnected";
    private static final String ON_OPPONENT_HAS_RECONNECTED = "onOpponentHasReconnected";
    private static final String ON_DID_RECEIVE_DATA = "onDidReceiveData";
    private static final String ON_OPPONENT_HAS_LEFT_MATCH = "onOpponentHasLeftMatch";
    private static final String ON_CURRENT_PLAYER_HAS_LEFT_MATCH = "onCurrentPlayerHasLeftMatch";
    private static final String ON_MATCH_COMPLETED = "onMatchCompleted";

    /**
     * Set once by `startMatch`; until then pause tracking is off and left-match events with no
     * delegate trigger a pregame abort instead of being queued.
     */
    private static boolean mDidStartMatch = false;
    /**
     * Set once completion has been sent or received; it stops pause flagging and ends the overlay
     * loop.
     */
    private static boolean mPlayerHasSentMatchCompleted = false;
    /**
     * While true, current-player connection and left-match events are queued instead of delivered.
     */
    private static boolean mIsGameActivityPaused = false;
    /**
     * Both ids are -1 until `assignGlobalPlayerIdFields` resolves them; -1 also stands for an id
     * that failed to parse.
     */
    private static long mPlayerId, mOpponentId;
    private static String mMatchId;
    private static long mTimeLeftForReconnectionMillis;
    /**
     * Last measured probe round trip; the overlay loop clears it after each tick.
     */
    private static long mMessageRoundTripLatencyMillis;
    private static long mAvgMessageRoundTripLatencyMillis;
    /**
     * Send time of the last forwarded probe; the echo handler subtracts it to get the round trip.
     */
    private static long mMessageCreatedTimeMillis;
    /**
     * Average ms spent disconnected, computed in the overlay loop as used reconnect budget divided
     * by disconnect count.
     */
    private static double mAvgDisconnectTimeMillis;

    private static int mTickRateMillis;
    private static int mNumIterations;
    private static int mNumDisconnects;
    private static int mTotalGameDataSent;
    private static int mTotalMessagesSent;
    private static boolean mIsInternalAnalyticsEnabled;
    private static boolean mIsClientAPIAnalyticsEnabled;
    private static boolean mIsJNIBridgeAnalyticsEnabled;

    /**
     * Score-reporting action stored by `handleMatchCompleted` and run once by
     * `onMatchCompleted(true)`.
     */
    private static Runnable mReportScoreRunnable;
    /**
     * Gates the probe loop, which runs only while this is true; `disconnectClient` and
     * `handleMatchCompleted` set it false to end the loop.
     */
    private static boolean mIsJNIBridgeAnalyticsFinished = true;
    /**
     * Probe loop that sends a forwarded internal message every `ANALYTICS_DELAY_MILLIS` so the
     * peer echoes it back for round-trip timing.
     */
    private static Runnable mJNIBridgeAnalyticsRunnable = new Runnable() {
        @Override
        public void run() {
            // Returns without reposting, so once the flag is false the loop stops for good until
            // it is posted again.
            if(!mIsJNIBridgeAnalyticsFinished){
                return;
            }
            // Stamped before sending so that the reply handled in `handleInternalOptions` measures
            // the full round trip.
            mMessageCreatedTimeMillis = new Date().getTime();
            sendJNIBridgeMessage(true);

            // Reschedules itself; with the 1000 ms default this sends one probe per second.
            mHandler.postDelayed(this, ANALYTICS_DELAY_MILLIS);
        }
    };

    static {
        // The native library must be loaded before any native method below is called; this block
        // runs on the class's first use.
        System.loadLibrary("lanravo_yojimbo_jni");
        int maxDisconnectTime = LanravoPreferences.getIntClientProperty(MAX_DISCONNECT_TIME_ATTRIBUTE_KEY);
        // Example: a property value of -1 gives 30000; any other value, such as 20000, is used as
        // it stands.
        MAX_DISCONNECT_TIME = maxDisconnectTime != -1 ? maxDisconnectTime : 30000;
        int pregameDisconnectTime = LanravoPreferences.getIntClientProperty(PREGAME_DISCONNECT_TIME_ATTRIBUTE_KEY);
        PREGAME_DISCONNECT_TIME = pregameDisconnectTime != -1 ? pregameDisconnectTime : 15000;
        int analyticsDelayMillis = LanravoPreferences.getIntClientProperty(ANALYTICS_INTERVAL_ATTRIBUTE_KEY);
        ANALYTICS_DELAY_MILLIS = analyticsDelayMillis != -1 ? analyticsDelayMillis : 1000;
        int maxDataLength = LanravoPreferences.getIntClientProperty(MAX_DATA_LENGTH_ATTRIBUTE_KEY);
        MAX_DATA_LENGTH = maxDataLength != -1 ? maxDataLength : 32 * 1024;
    }

    /**
     * Add callable method to the data queue so it can be called at a later time to avoid
     * dropping impactful calls from the JNI layer.
     *
     * @param callbackMethod method to store for later
     */
    private void addCallableToQueue(final String callbackMethod) {
        // Captures the method key so `processQueuedData` can replay the event later through
        // `callSyncDelegateMethod`.
        mDataQueue.add(new Callable() {
            public Object call() throws Exception {
                callSyncDelegateMethod(callbackMethod, null);
                return null;
            }
        });
    }

    /**
     * Captures a payload as well, a boxed long id or a byte array, which `callSyncDelegateMethod`
     * type-checks when replayed.
     */
    private void addCallableToQueue(final String callbackMethod, final Object data) {
        mDataQueue.add(new Callable() {
            public Object call() throws Exception {
                callSyncDelegateMethod(callbackMethod, data);
                return null;
            }
        });
    }

    /**
     * Needs at least two players. The player whose user id matches the current user sets
     * `mPlayerId`; every other player overwrites `mOpponentId`, so with more than two players the
     * last one wins. On a null match or a short list, both ids keep the -1 set by
     * `executePreConnectCleanup`.
     */
    private static void assignGlobalPlayerIdFields(Match match) {
        if (match == null) {
            return;
        }

        List<Player> players = match.getPlayers();
        if (players == null || players.size() < 2) {
            return;
        }

        for(Player player : players){
            if(player.getUserId().equals(LanravoPreferences.instance().getCurrentUserId())){
                mPlayerId = getLongPlayerId(player.getId());
            }else{
                mOpponentId = getLongPlayerId(player.getId());
            }
        }
        mMatchId = match.getId();
    }

    /**
     * Call a SyncDelegate method based on the passed-in callbackMethod String.
     *
     * @param callbackMethod the method to call in LanravoSync.getDelegate()
     * @param data the parameter object, if needed.
     */
    private void callSyncDelegateMethod(String callbackMethod, Object data) {
        // Replays a queued event. Payload cases deliver only when the data has the expected
        // runtime type and otherwise do nothing. `processQueuedData` checks for a delegate before
        // draining, so `getDelegate()` is non-null when this runs from there.
        switch (callbackMethod) {
            case ON_CURRENT_PLAYER_HAS_LOST_CONNECTION:
                LanravoSync.getDelegate().onCurrentPlayerHasLostConnection();
                break;
            case ON_OPPONENT_HAS_LOST_CONNECTION:
                if (data instanceof Long) {
                    LanravoSync.getDelegate().onOpponentHasLostConnection((long) data);
                }
                break;
            case ON_CURRENT_PLAYER_HAS_RECONNECTED:
                LanravoSync.getDelegate().onCurrentPlayerHasReconnected();
                break;
            case ON_OPPONENT_HAS_RECONNECTED:
                if (data instanceof Long) {
                    LanravoSync.getDelegate().onOpponentHasReconnected((long) data);
                }
                break;
            case ON_DID_RECEIVE_DATA:
                if (data instanceof byte[]) {
                    byte[] dataArray = (byte[]) data;
                    LanravoSync.getDelegate().onDidReceiveData(dataArray);
                }
                break;
            case ON_OPPONENT_HAS_LEFT_MATCH:
                if (data instanceof Long) {
                    LanravoSync.getDelegate().onOpponentHasLeftMatch((long) data);
                }
                break;
            case ON_CURRENT_PLAYER_HAS_LEFT_MATCH:
                // Goes through `onPlayerWillBeAborted` so the timeout abort type is recorded
                // before the delegate hears of it.
                onPlayerWillBeAborted();
                break;
            case ON_MATCH_COMPLETED:
                LanravoSync.getDelegate().onMatchCompleted();
                break;
            default:
        }
    }

    /**
     * Entry point for a sync match. It resets state, configures logging and analytics, shows a
     * progress dialog, resolves ids, and then connects natively off the main thread. The dialog is
     * later dismissed by `startMatch` or `handlePregameAbort`.
     */
    public static void connectClient(
            final Match match,
            Tournament tournament) {
        // Must run before `assignGlobalPlayerIdFields`, so that -1 in `mPlayerId` means unresolved
        // for this match rather than left over from an earlier one.
        executePreConnectCleanup();

        LanravoPreferences prefs = LanravoPreferences.instance(HomeActivity.getHomeActivity());
        set_yojimbo_logging_enabled(prefs.getYojimboLoggingStatus());
        setAnalyticsStatus();

        ProgressModalDialog.show(CONNECTING, HomeActivity.getHomeActivity().getSupportFragmentManager());

        assignGlobalPlayerIdFields(match);

        // Reached when the match is null, has fewer than two players, contains no current user, or
        // has a non-numeric id; the match is aborted as a failure.
        if(mPlayerId == -1){
            handlePregameAbort(true);
            return;
        }

        if(mDataQueue != null){
            mDataQueue.clear();
        }

        String connectTokenTemp = match.getConnectToken();
        // An empty token is passed to native code as null.
        String connectToken = connectTokenTemp == null || connectTokenTemp.equals("") ? null : connectTokenTemp;
        String localServerIpTemp = prefs.getLocalSyncServerIp();
        // The local server IP is used only when the preference enables it and the IP is non-empty;
        // otherwise null is passed.
        String localServerIp = !prefs.useLocalSyncServer() || "".equals(localServerIpTemp) ? null : localServerIpTemp;

        // The native connect runs on its own thread so it does not block the UI; `Looper.prepare`
        // gives that thread a looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // The player id is sent as a decimal string and the timeouts in ms; a false result
                // means the connection could not be set up.
                if(!connect_client(connectToken,
                        match.getMatchmakerMatchId(),
                        String.valueOf(mPlayerId),
                        tournament.getMaxPlayers(),
                        PREGAME_DISCONNECT_TIME,
                        MAX_DISCONNECT_TIME,
                        localServerIp)) {

                    contraUtilsLog(TAG, "e", "connect_client failed");

                    // Abort path with `isFromMatchFailure` true, which always aborts the match
                    // rather than reporting a score.
                    handlePregameAbort(true);
                }
            }
        }).start();
    }

    /**
     * Tears down the native connection, ends the probe loop, passes null to
     * `LanravoSync.registerSyncDelegate` and discards pending events. It is used by
     * `handlePregameAbort` and by the shutdown timer.
     */
    public static void disconnectClient() {
        disconnect_client();
        mIsJNIBridgeAnalyticsFinished = false;
        LanravoSync.registerSyncDelegate(null, null);

        if(mDataQueue != null){
            mDataQueue.clear();
        }
    }

    /**
     * Per-connection reset. The cumulative counters are reset separately by
     * `resetMatchAnalyticsParams` when analytics start, and the probe flag is re-armed so the loop
     * can run again after an earlier disconnect.
     */
    private static void executePreConnectCleanup(){
        mOpponentId = -1;
        mPlayerId = -1;
        mDidStartMatch = false;
        mPlayerHasSentMatchCompleted = false;
        mIsGameActivityPaused = false;
        mMessageCreatedTimeMillis = 0;
        mMessageRoundTripLatencyMillis = 0;
        mTickRateMillis = 0;
        mIsJNIBridgeAnalyticsFinished = true;
    }

    public static double getAvgDisconnectTimeInSeconds() {
        // Floating-point division, so 4500 ms gives 4.5.
        return mAvgDisconnectTimeMillis / 1000;
    }

    public static long getAvgMessageRoundTripLatencyMillis() {
        return mAvgMessageRoundTripLatencyMillis;
    }

    public static int getConnectedPlayerCount() {
        return get_connected_player_count();
    }

    public static long getCurrentPlayerId() {
        return mPlayerId;
    }

    public static double getDisconnectTimeLeftInSeconds() {
        // Long division truncates before widening, so 4500 ms gives 4.0.
        return mTimeLeftForReconnectionMillis / 1000;
    }

    public static long getLastRoundTrip() {
        return mMessageRoundTripLatencyMillis;
    }

    /**
     * A parse failure returns -1, the same value used for an unresolved id.
     */
    private static long getLongPlayerId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String getMatchId() {
        return mMatchId;
    }

    public static int getNumDisconnects() {
        return  mNumDisconnects;
    }

    public static long getOpponentPlayerId() {
        return mOpponentId;
    }

    public static String getServerIPType() {
        // A native address type of 2 is reported as IPv6; any other value is reported as IPv4.
        return get_client_address_type() == 2 ? "IPv6" : "IPv4";
    }

    public static double getServerTime() {
        return get_server_time();
    }
    
    public static int getSleepInterval() {
        return  get_exchange_interval();
    }

    public static int getTickRate() {
        return mTickRateMillis;
    }

    public static long getTimeLeftForReconnection(long playerId) {
        return  get_remaining_reconnect_time(playerId);
    }

    public static int getTotalGameDataSent() {
        return mTotalGameDataSent;
    }

    public static int getTotalMessagesSent() {
        return mTotalMessagesSent;
    }

    /**
     * Handles an internal probe. A forwarded probe ("true") is echoed back unforwarded. An
     * unforwarded one ("false") is the reply to this side's own probe, so the round trip is now
     * minus the send time: sent at 1000, received at 1085, gives 85 ms. A message with no
     * `shouldForwardMessage` parameter is ignored.
     */
    private static void handleInternalOptions(String option, HashMap<String, String> options) {
        switch (option) {
            case JNI_BRIDGE_ANALYTICS_MESSAGE:
                if(!options.containsKey(SHOULD_FORWARD_MESSAGE)){
                    return;
                }

                boolean shouldForwardMessage = options.get(SHOULD_FORWARD_MESSAGE).equalsIgnoreCase("true");
                contraUtilsLog("LANRAVO_INTERNAL jniBridgeAnalyticsMessage: " + shouldForwardMessage);

                if(shouldForwardMessage){
                    sendJNIBridgeMessage(false);
                }else{
                    mMessageRoundTripLatencyMillis = new Date().getTime() - mMessageCreatedTimeMillis;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the completion flag first so later pauses are not flagged, then resumes to flush queued
     * events and sends completion natively. The posted timer disconnects after 60000 ms unless
     * `onMatchCompleted(boolean)` removes it first.
     */
    public static void handleMatchCompleted(Runnable runnable){
        mPlayerHasSentMatchCompleted = true;
        onActivityResumed(); // processes past queued data if needed
        mReportScoreRunnable = runnable;

        send_match_completed();
        stop_analytics();
        mIsJNIBridgeAnalyticsFinished = false;
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.postDelayed(mShutdownDefenseRunnable, 60000);
    }

    /**
     * Ends a match that could not run. A failure (true) always aborts. A timeout (false) with
     * reconnect time still left for the current player means the opponent ran out, so a score of
     * one is reported; otherwise the match is aborted. With no home activity it returns before
     * disconnecting. It may run on the connect thread.
     */
    private static void handlePregameAbort(boolean isFromMatchFailure){

        // Marks the current tournament's sync as completed before either the score or the abort is
        // issued.
        setSyncCompleted();
        LanravoModule.didConnectToMatch();
        final AppCompatActivity activity = HomeActivity.getHomeActivity();
        if(activity == null){
            return;
        }
        if(!isFromMatchFailure && getTimeLeftForReconnection(mPlayerId) != 0){
            contraUtilsLog("handlePregameAbort: max_disconnect reached for opponent");
            Lanravo.reportScore(activity, BigDecimal.ONE);
        }else{
            contraUtilsLog("handlePregameAbort: " + (isFromMatchFailure ? "forceAbort" : "max_disconnect reached for current client"));
            AbortObserver.getInstance().setAbnormalAbortType(AbortSentinelFile.MatchAbortType.SYNC_CONNECT_FAILED_ABORT);
            Lanravo.abortMatch(activity);
        }
        disconnectClient();
        ProgressModalDialog.dismiss(activity.getSupportFragmentManager());
    }

    /**
     * Delivers data to the wrapped-data delegate on the main thread. The delegate is re-checked
     * when the post runs, because it may have been cleared in between, and the data is queued if
     * so.
     */
    private void handleUnityDidReceiveData(final byte[] data){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (LanravoSync.getDelegate() == null) {
                    addCallableToQueue(ON_DID_RECEIVE_DATA, data);
                } else {
                    ((LanravoSync.UnitySyncDelegate) LanravoSync.getDelegate()).onDidReceiveData(new UnitySyncDataWrapper(data));
                }
            }
        });
    }

    public static boolean isMatchCompleted() {
        return is_match_completed();
    }

    /**
     * Only text that parses to a URI with the lanravo scheme, compared case-insensitively, counts
     * as internal; all other data goes to the game.
     */
    private static boolean isLanravoInternal(String sync) {
        Uri uri = Uri.parse(sync);
        if (uri == null) return false;

        String scheme = uri.getScheme();
        return scheme != null && scheme.equalsIgnoreCase(LANRAVO);
    }

    /**
     * Notify the JNI layer that current activity has been paused.
     */
    public static void onActivityPaused() {
        // Pauses are tracked only between match start and completion, and the native client is
        // told of each one.
        if (mDidStartMatch && !mPlayerHasSentMatchCompleted) {
            mIsGameActivityPaused = true;
            set_game_activity_paused(true);
        }
    }

    /**
     * Notify the JNI layer that current activity has been resumed.
     */
    public static void onActivityResumed() {
        // A resume also drains events queued during the pause, as long as a delegate is
        // registered.
        if (mDidStartMatch) {
            mIsGameActivityPaused = false;
            set_game_activity_paused(false);
            processQueuedData();
        }
    }

    private void onPlayerWillBeAborted(){
        AbortObserver.getInstance().setAbnormalAbortType(AbortSentinelFile.MatchAbortType.TIMEOUT_ABORT);
        LanravoSync.getDelegate().onCurrentPlayerHasLeftMatch();
    }

    private static void parseInternalOptions(String sync) {
        Uri uri = Uri.parse(sync);
        String option = uri.getHost();
        Set<String> args = uri.getQueryParameterNames();

        HashMap<String, String> argsMap = new HashMap<>();
        for (String arg : args) {
            argsMap.put(arg, uri.getQueryParameter(arg));
        }

        handleInternalOptions(option, argsMap);
    }

    /**
     * With no delegate it returns and leaves the queue intact for a later drain. Calls run in
     * arrival order, and an exception from one is printed while draining continues.
     */
    private static void processQueuedData(){
        if(LanravoSync.getDelegate() == null){
            return;
        }

        while(!mDataQueue.isEmpty()){
            try{
                mDataQueue.remove().call();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits 500 ms on the main thread before draining; the activity is only checked for null.
     */
    public static void registerSyncDelegate(Activity activity){
        if(activity == null){
            return;
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                processQueuedData();
            }
        }, 500);
    }

    /**
     * Native entry points into the sync client library; each must be called after the static block
     * has loaded it.
     */
    private static native void disconnect_client();

    private static native boolean connect_client(
            String connectToken,
            String matchmakerMatchId,
            String playerId,
            int maxPlayers,
            int max_pregameTimeout,
            int max_disconnect,
            String localServerIp
            );

    private static native int get_client_address_type();

    /**
     * The flag turns on the native thread's internal analytics; the interval is how often it
     * reports, with 0 passed when only internal analytics are enabled.
     */
    private static native void start_internal_thread_analytics(boolean analyticsEnabled, int analytics_interval);

    private static native int get_connected_player_count();

    private static native long get_remaining_reconnect_time(long playerId);

    private static native double get_server_time();

    private static native void send_game_data(byte[] data, int length);

    private static native int get_exchange_interval();

    private static native void send_match_completed();

    private static native boolean is_match_completed();

    private static native void set_game_activity_paused(boolean isGameActivityPaused);

    private static native void stop_analytics();

    private static native void set_yojimbo_logging_enabled(boolean enabled);

    /**
     * Clears the per-tick figures so that each overlay refresh shows only what was measured since
     * the last one.
     */
    private static void resetAnalyticsLatency(){
        mMessageRoundTripLatencyMillis  = 0;
        mTickRateMillis = 0;
    }

    /**
     * Per-match totals, cleared each time `startAnalytics` begins a new run.
     */
    private static void resetMatchAnalyticsParams() {
        mNumIterations = 0;
        mNumDisconnects = 0;
        mTotalGameDataSent = 0;
        mTotalMessagesSent = 0;
        mAvgMessageRoundTripLatencyMillis = 0;
    }

    /**
     * Oversized payloads throw before anything is counted or sent: 40000 bytes against the 32768
     * default throws. Otherwise the counters are updated before the native send.
     */
    public static void sendData(byte[] data) {
        if(data.length > MAX_DATA_LENGTH){
            throw new IllegalArgumentException("LanravoException: sendData failed: passed data exceeded MAX_DATA_LENGTH (" + MAX_DATA_LENGTH + ")");
        }
        mTotalGameDataSent += data.length;
        mTotalMessagesSent++;
        send_game_data(data, data.length);
    }

    /**
     * The totals are decremented first so that the increments in `sendData` cancel out, keeping
     * probes out of the game-data statistics.
     */
    private static void sendJNIBridgeMessage(boolean shouldForwardMessage){
        String message = LANRAVO +"://" + JNI_BRIDGE_ANALYTICS_MESSAGE + "?" + SHOULD_FORWARD_MESSAGE + "=" + shouldForwardMessage;
        byte[] msgBytes = message.getBytes();
        mTotalGameDataSent -= msgBytes.length;
        mTotalMessagesSent--;
        sendData(msgBytes);
    }

    /**
     * Builds the match summary event; the last location is expected as "lat,lon" and falls back to
     * 0,0 when none is known.
     */
    private void sendSyncAnalytics(){
        HashMap<String, String> sAttributes = new HashMap<>();
        HashMap<String, Double> nAttributes = new HashMap<>();
        LanravoPreferences prefs = LanravoPreferences.instance(HomeActivity.getHomeActivity());
        float latitude = 0f, longitude = 0f;
        String temp = LanravoApplicationDelegate.getLocationUtils().getLastLocation();
        if(temp != null){
            String[] coordinates = temp.split(",");
            latitude = Float.parseFloat(coordinates[0]);
            longitude = Float.parseFloat(coordinates[1]);
        }

        sAttributes.put("serverIPAddress", prefs.getLocalSyncServerIp());
        sAttributes.put("serverIPType", getServerIPType());
        sAttributes.put("matchID", getMatchId());

        nAttributes.put("avgDisconnectTimeSeconds", getAvgDisconnectTimeInSeconds());
        nAttributes.put("avgRoundTripLatencyMilliseconds", (double) getAvgMessageRoundTripLatencyMillis());
        nAttributes.put("totalDisconnects", (double) getNumDisconnects());
        nAttributes.put("totalGameDataSent", (double) getTotalGameDataSent());
        nAttributes.put("totalMessagesSent", (double) getTotalMessagesSent());
        nAttributes.put("currentPlayerID", (double) getCurrentPlayerId());
        nAttributes.put("opponentPlayerID", (double) getOpponentPlayerId());
        nAttributes.put("latitude", (double) latitude);
        nAttributes.put("longitude", (double) longitude);

        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("SyncAnalytics", sAttributes, nAttributes);
    }

    /**
     * Clears the internal and client-API flags and then sets flags by status; the ALL status
     * enables all three kinds of analytics.
     */
    private static void setAnalyticsStatus(){
        mIsInternalAnalyticsEnabled = false;
        mIsClientAPIAnalyticsEnabled = false;
        int analyticsStatus = LanravoPreferences.instance().getSyncAnalyticsStatus();
        switch (analyticsStatus){
            case LanravoPreferences.SYNC_ANALYTICS_STATUS_CLIENT_API:
                mIsClientAPIAnalyticsEnabled = true;
                break;
            case LanravoPreferences.SYNC_ANALYTICS_STATUS_INTERNAL:
                mIsInternalAnalyticsEnabled = true;
                break;
            case LanravoPreferences.SYNC_ANALYTICS_STATUS_JNI_BRIDGE:
                mIsJNIBridgeAnalyticsEnabled = true;
                break;
            case LanravoPreferences.SYNC_ANALYTICS_STATUS_ALL:
                mIsInternalAnalyticsEnabled = true;
                mIsClientAPIAnalyticsEnabled = true;
                mIsJNIBridgeAnalyticsEnabled = true;
        }
    }

    public static void setMessageRoundTripLatencyMillis(long latency) {
        mMessageRoundTripLatencyMillis = latency;
    }

    private static void setSyncCompleted(){
        Tournament currentTournament = LanravoContext.getCurrentTournament();
        if(currentTournament != null){
            currentTournament.setSyncCompleted();
        }
    }

    public static void setTickRateMillis(int mTickRateMillis) {
        YojimboSyncBridge.mTickRateMillis = mTickRateMillis;
    }

    /**
     * Native analytics start when the internal or client-API flag is set, and the method returns
     * early only when no analytics of any kind are enabled. A run with only bridge analytics skips
     * the native start but still runs the loops below.
     */
    public static void startAnalytics(){
        if(mIsInternalAnalyticsEnabled && mIsClientAPIAnalyticsEnabled){
            start_internal_thread_analytics(true, ANALYTICS_DELAY_MILLIS);
        }else if(mIsClientAPIAnalyticsEnabled){
            start_internal_thread_analytics(false, ANALYTICS_DELAY_MILLIS);
        }else if(mIsInternalAnalyticsEnabled){
            start_internal_thread_analytics(true, 0);
        }else if(!mIsJNIBridgeAnalyticsEnabled){
            return;
        }
        if(mHandler == null){
            mHandler = new Handler(Looper.getMainLooper());
        }

        if(mIsJNIBridgeAnalyticsEnabled){
            // Removing the callback before posting keeps a restart from running two probe loops at
            // once.
            mHandler.removeCallbacks(mJNIBridgeAnalyticsRunnable);
            mHandler.post(mJNIBridgeAnalyticsRunnable);
        }

        resetMatchAnalyticsParams();

        final SyncOverlayView overlay = SyncOverlayView.getInstance();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Ends the overlay loop without reposting once the match is complete or when there
                // is no overlay.
                if(overlay == null || mPlayerHasSentMatchCompleted){
                    return;
                }
                synchronized (overlay){
                    mTimeLeftForReconnectionMillis = getTimeLeftForReconnection(getCurrentPlayerId());
                    // Example: a 30000 ms budget with 21000 ms left after 3 disconnects gives
                    // (30000 - 21000) / 3 = 3000 ms.
                    mAvgDisconnectTimeMillis = mNumDisconnects == 0 ? 0 : (MAX_DISCONNECT_TIME - mTimeLeftForReconnectionMillis) / mNumDisconnects;

                    SyncOverlayView.SyncOverlayData data = SyncOverlayView.SyncOverlayData.Builder.getInstance()
                            .serverIp(getServerIPType())
                            .sleepInterval(getSleepInterval())
                            .lastTickRate(getTickRate())
                            .lastRoundTrip((int) getLastRoundTrip())
                            .totalGameDataSent(getTotalGameDataSent())
                            .totalMessagesSent(getTotalMessagesSent())
                            .numDisconnects(getNumDisconnects())
                            .avgDisconnectTime(getAvgDisconnectTimeInSeconds())
                            .disconnectTimeLeft(getDisconnectTimeLeftInSeconds())
                            .serverTime(getServerTime())
                            .create();

                    overlay.updateOverlay(data);
                    // The average must be updated before the reset, so each tick counts its round
                    // trip, or 0 when no reply arrived.
                    updateAverageLatency();
                    resetAnalyticsLatency();
                    // Reposts every 100 ms, about ten overlay refreshes per second.
                    mHandler.postDelayed(this, 100);
                }
            }
        });
    }

    /**
     * Runs at most once per connection and only when the home activity exists; it marks the match
     * as started, dismisses the connecting dialog and launches the game.
     */
    private static void startMatch() {
        final AppCompatActivity activity = HomeActivity.getHomeActivity();
        if(!mDidStartMatch && activity != null) {
            mDidStartMatch = true;
            AbortObserver.getInstance().didStartMatch();
            LanravoModule.didConnectToMatch();
            LanravoBaseActivity.setSyncMatchInProgress();
            ProgressModalDialog.dismiss(activity.getSupportFragmentManager());
            GameUtils.startGame(activity);
        }
    }
    
    /**
     * Running mean in integer arithmetic: an average of 80 over 4 ticks plus a new value of 100
     * gives 420 / 5 = 84.
     */
    private static void updateAverageLatency() {
        long total = mAvgMessageRoundTripLatencyMillis * mNumIterations;
        total = total + mMessageRoundTripLatencyMillis;
        mNumIterations++;
        mAvgMessageRoundTripLatencyMillis = total / mNumIterations;
    }

    /**
     * Before match start with no delegate this is a pregame timeout. With no delegate, or while
     * paused, it is queued. Otherwise it is delivered through the abort-recording path. The
     * delegate is checked and used under the `LanravoSync` class lock.
     */
    @Override
    public void onCurrentPlayerHasLeftMatch() {
        setSyncCompleted();
        synchronized (LanravoSync.class) {
            if (LanravoSync.getDelegate() == null && !mDidStartMatch) {
                handlePregameAbort(false);
                return;
            }
            if (LanravoSync.getDelegate() == null || mIsGameActivityPaused) {
                addCallableToQueue(ON_CURRENT_PLAYER_HAS_LEFT_MATCH);
                return;
            }

            onPlayerWillBeAborted();
        }
    }

    @Override
    public void onCurrentPlayerHasLostConnection() {
        // Counted even when the event is dropped, so the overlay's disconnect figures include
        // pregame losses.
        mNumDisconnects++;
        synchronized (LanravoSync.class) {
            if (LanravoSync.getDelegate() == null) {
                contraUtilsLog(PREGAME_LOG + "onCurrentPlayerHasLostConnection dropped");
                return;
            }
            // With a delegate but the game paused, the event is queued so it is not lost.
            if (mIsGameActivityPaused) {
                addCallableToQueue(ON_CURRENT_PLAYER_HAS_LOST_CONNECTION);
                return;
            }
            LanravoSync.getDelegate().onCurrentPlayerHasLostConnection();
        }
    }

    @Override
    public void onCurrentPlayerHasReconnected() {
        synchronized (LanravoSync.class) {
            if(LanravoSync.getDelegate() == null){
                contraUtilsLog(PREGAME_LOG + "onCurrentPlayerHasReconnected dropped");
                return;
            }

            if(mIsGameActivityPaused){
                addCallableToQueue(ON_CURRENT_PLAYER_HAS_RECONNECTED);
                return;
            }

            LanravoSync.getDelegate().onCurrentPlayerHasReconnected();
        }
    }

    @Override
    public void onDidReceiveData(byte[] data) {
        // Decoded as text in the platform default charset only to look for the lanravo scheme;
        // internal messages never reach the delegate.
        String potentialInternalOption = new String(data);
        if (isLanravoInternal(potentialInternalOption)) {
            parseInternalOptions(potentialInternalOption);
            return;
        }

        synchronized (LanravoSync.class) {
            if (LanravoSync.getDelegate() == null) {
                addCallableToQueue(ON_DID_RECEIVE_DATA, data);
            } else {
                // Wrapped-data delegates are served on the main thread through
                // `handleUnityDidReceiveData`; others get the raw bytes on the calling thread.
                if (LanravoSync.getDelegate() instanceof LanravoSync.UnitySyncDelegate) {
                    handleUnityDidReceiveData(data);
                } else {
                    LanravoSync.getDelegate().onDidReceiveData(data);
                }
            }
        }
    }

    /**
     * Handles completion. It cancels the 60 s shutdown timer, then either notifies the delegate
     * through `onMatchCompleted()` or runs the stored score action. The action is cleared after
     * one run so a repeat call does nothing.
     */
    public void onMatchCompleted(boolean shouldReportScore) {
        mPlayerHasSentMatchCompleted = true;
        LanravoBaseActivity.cleanupSyncMatchState();
        setSyncCompleted();


        if(mHandler != null){
            mHandler.removeCallbacks(mShutdownDefenseRunnable);
        }

        if(!shouldReportScore){
            onMatchCompleted();
        }else{
            if(mReportScoreRunnable != null){
                mReportScoreRunnable.run();
                mReportScoreRunnable = null;
            }
        }
    }

    /**
     * Unlike current-player events, this is delivered even while paused; it is queued only when no
     * delegate is registered.
     */
    @Override
    public void onOpponentHasLeftMatch(long opponentPlayerId) {
        setSyncCompleted();
        synchronized (LanravoSync.class) {
            if (LanravoSync.getDelegate() == null && !mDidStartMatch) {
                handlePregameAbort(false);
                return;
            }
            if(LanravoSync.getDelegate() == null) {
                addCallableToQueue(ON_OPPONENT_HAS_LEFT_MATCH, opponentPlayerId);
            }else{
                LanravoSync.getDelegate().onOpponentHasLeftMatch(opponentPlayerId);
            }
        }
    }

    /**
     * Dropped rather than queued when no delegate is registered, and delivered even while paused.
     */
    @Override
    public void onOpponentHasLostConnection(long opponentPlayerId) {
        synchronized (LanravoSync.class) {
            if (LanravoSync.getDelegate() == null) {
                contraUtilsLog(PREGAME_LOG + "onOpponentHasLostConnection dropped");
                return;
            }
            LanravoSync.getDelegate().onOpponentHasLostConnection(opponentPlayerId);
        }
    }

    @Override
    public void onOpponentHasReconnected(long opponentPlayerId) {
        synchronized (LanravoSync.class) {
            if (LanravoSync.getDelegate() == null) {
                contraUtilsLog(PREGAME_LOG + "onOpponentHasReconnected dropped");
                return;
            }
            LanravoSync.getDelegate().onOpponentHasReconnected(opponentPlayerId);
        }
    }

    /**
     * Queued when no delegate is registered. The replayed call in `callSyncDelegateMethod`
     * notifies the delegate directly, so sync analytics are sent only when a delegate is present
     * at the time of the call.
     */
    @Override
    public void onMatchCompleted() {
        synchronized (LanravoSync.class) {
            if(LanravoSync.getDelegate() == null){
                contraUtilsLog(PREGAME_LOG + "onMatchCompleted queued");

                addCallableToQueue(ON_MATCH_COMPLETED);
                return;
            }
            sendSyncAnalytics();
            LanravoSync.getDelegate().onMatchCompleted();
        }
    }

    private static void contraUtilsLog(String msg) {
        // Logs at the "d" descriptor under this class's tag.
        ContraUtils.log(TAG, "d", msg);
    }

    private static void contraUtilsLog(String tag, String logDescriptor, String toLog){
        ContraUtils.log(tag, logDescriptor, toLog);
    }

    /**
     * Error id 5 attaches an IllegalArgumentException label; any other id uses an empty message.
     * The Throwable carries the stack at the call site.
     */
    private static void contraUtilsLog(String tag, String logDescriptor, int errorId, String toLog){
        String errorMessage = "";
        switch(errorId){
            case 5:
                errorMessage = ILLEGAL_ARGUMENT_EXCEPTION;
        }

        ContraUtils.log(tag, logDescriptor, new Throwable(errorMessage), toLog);
    }

    /**
     * Posted by `handleMatchCompleted` to disconnect after 60000 ms; `onMatchCompleted(boolean)`
     * removes it once completion is confirmed.
     */
    private static Runnable mShutdownDefenseRunnable = new Runnable() {
        @Override
        public void run() {
            disconnectClient();
        }
    };
}
