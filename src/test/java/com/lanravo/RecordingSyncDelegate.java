/*
 * Implements LanravoSync.SyncDelegate by adding one text entry per callback to a list that tests
 * read afterwards. Data bytes become a string, and player and opponent events become fixed
 * phrases, with the opponent's id on the end. Match completion adds no entry.
 */
package com.lanravo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A game's sync delegate that writes down what it is told, in order (the sync client calls it on its own thread). */
public class RecordingSyncDelegate implements LanravoSync.SyncDelegate {
    /**
     * CopyOnWriteArrayList lets the test read safely while the sync thread appends.
     */
    public final List<String> received = new CopyOnWriteArrayList<>();

    @Override
    public void onDidReceiveData(byte[] data) {
        // The bytes are decoded with the platform's default charset.
        received.add(new String(data));
    }

    @Override
    public void onCurrentPlayerHasLeftMatch() {
        received.add("player left");
    }

    @Override
    public void onCurrentPlayerHasLostConnection() {
        received.add("player lost");
    }

    @Override
    public void onCurrentPlayerHasReconnected() {
        received.add("player back");
    }

    @Override
    public void onMatchCompleted() {
    }

    @Override
    public void onOpponentHasLeftMatch(long opponentPlayerId) {
        // For example, opponent 5 gives "opponent left 5".
        received.add("opponent left " + opponentPlayerId);
    }

    @Override
    public void onOpponentHasLostConnection(long opponentPlayerId) {
        received.add("opponent lost " + opponentPlayerId);
    }

    @Override
    public void onOpponentHasReconnected(long opponentPlayerId) {
        received.add("opponent back " + opponentPlayerId);
    }
}
