// The other device's seat in a sync match of the sync client stand-in (stubs/jni/lanravo_yojimbo_jni.c, the library the sync bridge loads): lets a run act for the opponent, and cut the player's own link.
package com.lanravo.standin;

/**
 * The opponent's client, as a run acts for it in a match the player's sync bridge connects to: the
 * match and the player are named by the join answer's matchmaker_match_id and the opponent's player id.
 */
public final class SyncOpponent {

    static {
        System.loadLibrary("lanravo_yojimbo_jni");
    }

    private SyncOpponent() {
    }

    /**
     * Takes the opponent's seat, as its client does on connecting, and again to come back after losing
     * its connection; false when the match is full or the seat is gone.
     */
    public static native boolean join(String matchmakerMatchId, String playerId, int maxPlayers);

    /** The opponent's device loses its connection; its reconnect time runs until it joins again. */
    public static native void loseConnection(String matchmakerMatchId, String playerId);

    /** The opponent leaves the match for good. */
    public static native void leave(String matchmakerMatchId, String playerId);

    /** Cuts (false) or restores (true) the player's own link to the sync server, as a network drop does. */
    public static native void setPlayerLink(boolean up);

    /** Sends data from the opponent's seat to the other seats of the match. */
    public static native void send(String matchmakerMatchId, String playerId, byte[] data);

    /** The next data the other seats sent to the opponent, or null when none is waiting. */
    public static native byte[] receive(String matchmakerMatchId, String playerId);
}
