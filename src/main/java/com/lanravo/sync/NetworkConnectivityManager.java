package com.lanravo.sync;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.AppUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Measures round-trip time to the game server and keeps the last value and a running average for
 * the React Native side.
 */
@LanravoModule.LanravoModuleScope
public class NetworkConnectivityManager {
    private static final String IS_WIFI = "isWifi";
    private static final String HEAD = "HEAD";
    private static final String STATUS_AVAILABLE = "/status/available";

    private static final String PING = "ping";

    // Client Property constants
    private static final String MAX_LATENCY_CLIENT_PROPERTY = "sync_rttb_min_ping_strength_millis";
    /**
     * Used when the client property is unset, which is reported as -1.
     */
    private static final int MAX_LATENCY_DEFAULT = 3000;
    // The max allowed latency to send pings from
    private static final int MAX_LATENCY_TIME_MILLIS;
    // The latency value to be sent when the ping request fails
    private static final int LATENCY_DISCONNECT;
    // Keep track of the last ping we sent back to the RN from the native
    // This value is used to calculate the average ping
    private static long recentPing;
    private static long averagePing;

    @Nullable
    @Inject
    ConnectivityManager mConnectivityManager;
    @Inject
    PreferencesManager.LanravoManager mLanravoPreferences;
    // Weight used for the running average of ping times
    private final int COUNT;
    private long mPingTime;

    static {
        int maxLatency = LanravoPreferences.getIntClientProperty(MAX_LATENCY_CLIENT_PROPERTY);
        // Make sure maxLatency is set else we set our default
        if (maxLatency == -1) {
            maxLatency = MAX_LATENCY_DEFAULT;
        }
        // Add 500ms on top of the configured latency
        MAX_LATENCY_TIME_MILLIS = maxLatency + 500;
        // The square of the timeout, for example 3500 * 3500 = 12,250,000 ms. It can never be
        // confused with a real measurement, which is capped near the timeout.
        LATENCY_DISCONNECT = MAX_LATENCY_TIME_MILLIS * MAX_LATENCY_TIME_MILLIS;
    }

    @Inject
    NetworkConnectivityManager() {
        COUNT = 10;
    }

    /**
     * Creates a WritableMap to send to RN for RTBB Remote Ping
     *
     * @param ping the measured ping latency
     * @return an RN WritableMap for Remote Ping with the current ping latency
     */
    private WritableMap asWritableMap(long ping) {
        WritableMap pingMap = new WritableNativeMap();
        pingMap.putInt(PING, (int) ping);
        pingMap.putBoolean(IS_WIFI, isWifi());
        return pingMap;
    }

    /**
     * Sets mPingTime to the time taken to open a connection and send a HEAD request. Throws
     * IOException on a timeout or a connection failure, and mPingTime then keeps its previous
     * value.
     */
    private void executeRequest(URL url) throws IOException {
        // Get the current time before request starts
        long timeBeforeRequest = System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setReadTimeout(MAX_LATENCY_TIME_MILLIS);
        connection.setConnectTimeout(MAX_LATENCY_TIME_MILLIS);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // Only want result code so explicitly set HEAD as method type
        connection.setRequestMethod(HEAD);

        connection.getResponseCode();
        mPingTime = System.currentTimeMillis() - timeBeforeRequest;
    }

    public static long getAveragePing() {
        return averagePing;
    }

    public static long getRecentPing() {
        return recentPing;
    }

    /**
     * Determines if WiFi is present and used
     *
     * @return boolean - TRUE if NetworkManager is present and network type is WiFi (type 1)
     */
    private boolean isWifi() {
        // Emulators are always treated as being on WiFi
        if (AppUtils.isEmulator()) {
            return true;
        }
        if (mConnectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork =
                mConnectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * A malformed URL leaves mPingTime unchanged, so the previous reading is reported again. An
     * IOException reports LATENCY_DISCONNECT instead.
     */
    public WritableMap pingServer() {
        try {
            URL url = new URL(mLanravoPreferences.getLanravoGameUrl() + STATUS_AVAILABLE);
            executeRequest(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Indicate that we are not connected
            mPingTime = LATENCY_DISCONNECT;
        }
        recentPing = mPingTime;
        // Weighted average with weight COUNT. For example, with an average of 100 and a new ping
        // of 200, the result is (100*9 + 200) / 10 = 110. A zero average is treated as unset, so
        // the first sample seeds it directly.
        averagePing = averagePing == 0 ? mPingTime : (averagePing * (COUNT - 1) + mPingTime) / COUNT;
        return asWritableMap(mPingTime);
    }
}
