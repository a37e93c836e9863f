// The other device's seat in a sync match of the sync client stand-in (stubs/jni/lanravo_yojimbo_jni.c, the library the sync bridge loads): lets a run act for the opponent.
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

    /** Takes the opponent's seat, as its client does on connecting; false when the match is full. */
    public static native boolean join(String matchmakerMatchId, String playerId, int maxPlayers);

    /** Sends data from the opponent's seat to the other seats of the match. */
    public static native void send(String matchmakerMatchId, String playerId, byte[] data);

    /** The next data the other seats sent to the opponent, or null when none is waiting. */
    public static native byte[] receive(String matchmakerMatchId, String playerId);
}
