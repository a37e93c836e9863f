/*
 * Static front for real-time match sync that forwards every query and send to YojimboSyncBridge.
 * It holds one SyncDelegate in a static field. registerSyncDelegate stores it and registers the
 * given activity with the bridge, and getDelegate returns the last one registered, which may be
 * null.
 */
package com.lanravo;

import android.app.Activity;

import com.lanravo.sync.YojimboSyncBridge;
import com.lanravo.util.ContraUtils;

public final class LanravoSync {

    private static final String TAG = "LanravoSync";
    private static SyncDelegate delegate;

    public static int getConnectedPlayerCount() {
        return YojimboSyncBridge.getConnectedPlayerCount();
    }

    public static long getCurrentPlayerId() {
        return YojimboSyncBridge.getCurrentPlayerId();
    }

    /**
     * Adds a callback that receives data as a UnitySyncDataWrapper, alongside the raw byte-array
     * callback it inherits.
     */
    public interface UnitySyncDelegate extends SyncDelegate {
        void onDidReceiveData(UnitySyncDataWrapper data);
    }

    public static SyncDelegate getDelegate() {
        return delegate;
    }

    public static long getOpponentPlayerId() {
        return YojimboSyncBridge.getOpponentPlayerId();
    }

    public static double getServerTime() {
        return YojimboSyncBridge.getServerTime();
    }

    public static long getTimeLeftForReconnection(long playerId) {
        return YojimboSyncBridge.getTimeLeftForReconnection(playerId);
    }

    public static boolean isMatchCompleted() {
        return YojimboSyncBridge.isMatchCompleted();
    }

    /**
     * Synchronized so that storing the delegate and registering the activity happen together with
     * respect to other registrations. A null delegate is accepted and logged as "null".
     */
    public static synchronized void registerSyncDelegate(SyncDelegate delegate, Activity activity) {
        ContraUtils.log(TAG, "d", "registerSyncDelegate: " + (delegate == null ? "null" : delegate.toString()));

        LanravoSync.delegate = delegate;
        YojimboSyncBridge.registerSyncDelegate(activity);
    }

    public static void sendData(byte[] data) {
        YojimboSyncBridge.sendData(data);
    }

    public interface SyncDelegate {
        void onCurrentPlayerHasLeftMatch();
        void onCurrentPlayerHasLostConnection();
        void onCurrentPlayerHasReconnected();

        void onDidReceiveData(byte[] data);

        void onMatchCompleted();

        void onOpponentHasLeftMatch(long opponentPlayerId);
        void onOpponentHasLostConnection(long opponentPlayerId);
        void onOpponentHasReconnected(long opponentPlayerId);
    }
}
