package com.lanravo;

/**
 * A <code>LanravoScoreCallback</code> is notified of the result of a score exchange.
 */
public interface LanravoScoreCallback {
    /**
     * Called on success.
     */
    void success();

    /**
     * Called on failure.
     */
    void failure(Exception e);
}
