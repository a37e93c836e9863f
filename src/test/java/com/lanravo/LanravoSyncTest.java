package com.lanravo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanravo.sync.YojimboSyncBridge;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J15: the game's sync delegate gets what the other device sends. The bridge's native sync client
 * (liblanravo_yojimbo_jni) does not exist here: robolectric.properties instruments com.lanravo.sync so
 * that its native methods do nothing, and the test calls the bridge's callbacks as the native client does.
 */
@RunWith(RobolectricTestRunner.class)
public class LanravoSyncTest {

    @Test
    public void dataReachesTheRegisteredDelegateAndWaitsForIt() throws Exception {
        try (GameHarness harness = GameHarness.start()) {
            YojimboSyncBridge.disconnectClient();
            YojimboSyncBridge nativeClient = new YojimboSyncBridge();
            RecordingDelegate delegate = new RecordingDelegate();

            // Sent before the game registers: kept and handed over 500 ms after registration.
            nativeClient.onDidReceiveData("early".getBytes());
            LanravoSync.registerSyncDelegate(delegate, harness.game);
            assertTrue(delegate.received.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(List.of("early"), delegate.received);

            nativeClient.onDidReceiveData("move".getBytes());
            nativeClient.onDidReceiveData("lanravo://jniBridgeAnalyticsMessage?shouldForwardMessage=true".getBytes());
            nativeClient.onOpponentHasLostConnection(502);
            assertEquals(List.of("early", "move", "lost 502"), delegate.received);

            // A Unity delegate gets the bytes wrapped, on the main thread.
            final byte[][] unityData = new byte[1][];
            LanravoSync.registerSyncDelegate(new UnityDelegate() {
                @Override
                public void onDidReceiveData(UnitySyncDataWrapper data) {
                    unityData[0] = data.data;
                }
            }, harness.game);
            nativeClient.onDidReceiveData("jump".getBytes());
            shadowOf(Looper.getMainLooper()).idle();
            assertArrayEquals("jump".getBytes(), unityData[0]);

            LanravoSync.sendData(new byte[32 * 1024]);
            assertThrows(IllegalArgumentException.class, () -> LanravoSync.sendData(new byte[32 * 1024 + 1]));
        }
    }

    private static class RecordingDelegate implements LanravoSync.SyncDelegate {
        final List<String> received = new ArrayList<>();

        @Override
        public void onDidReceiveData(byte[] data) {
            received.add(new String(data));
        }

        @Override
        public void onOpponentHasLostConnection(long opponentPlayerId) {
            received.add("lost " + opponentPlayerId);
        }

        @Override
        public void onCurrentPlayerHasLeftMatch() {
        }

        @Override
        public void onCurrentPlayerHasLostConnection() {
        }

        @Override
        public void onCurrentPlayerHasReconnected() {
        }

        @Override
        public void onMatchCompleted() {
        }

        @Override
        public void onOpponentHasLeftMatch(long opponentPlayerId) {
        }

        @Override
        public void onOpponentHasReconnected(long opponentPlayerId) {
        }
    }

    private abstract static class UnityDelegate extends RecordingDelegate implements LanravoSync.UnitySyncDelegate {
    }
}
