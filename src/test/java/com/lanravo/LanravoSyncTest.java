/*
 * Feeds bytes to a YojimboSyncBridge through onDidReceiveData and watches what a
 * RecordingSyncDelegate collects. The paused main looper's clock is advanced by hand to release
 * data that was buffered before LanravoSync.registerSyncDelegate was called.
 */
package com.lanravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanravo.sync.YojimboSyncBridge;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's sync delegate gets what the other device sends, also what came before it registered,
 * but not the bridge's own in-band messages. The test calls the bridge's data callback as the native
 * client does; ExampleGameSyncTest plays a match, with its connection changes, through the client's
 * stand-in library.
 */
@RunWith(RobolectricTestRunner.class)
public class LanravoSyncTest {

    @Test
    public void dataReachesTheRegisteredDelegateAndWaitsForIt() throws Exception {
        try (GameHarness harness = GameHarness.start()) {
            // Runs the bridge's static disconnect before a new bridge is made, so the test starts
            // without a connected client.
            YojimboSyncBridge.disconnectClient();
            YojimboSyncBridge nativeClient = new YojimboSyncBridge();
            RecordingSyncDelegate delegate = new RecordingSyncDelegate();

            // Sent before the game registers: kept and handed over 500 ms after registration.
            nativeClient.onDidReceiveData("early".getBytes());
            LanravoSync.registerSyncDelegate(delegate, harness.game);
            // Registration alone delivers nothing; the buffered bytes wait on the main looper.
            assertTrue(delegate.received.isEmpty());
            // Advancing the paused clock by the 500 ms delay runs the delivery.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(List.of("early"), delegate.received);

            nativeClient.onDidReceiveData("lanravo://jniBridgeAnalyticsMessage?shouldForwardMessage=true".getBytes());
            assertEquals(List.of("early"), delegate.received);
        }
    }
}
