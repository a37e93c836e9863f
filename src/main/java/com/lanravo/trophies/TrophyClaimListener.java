package com.lanravo.trophies;

import com.lanravo.model.Trophy;

/**
 * Told when the user closes the dialog celebrating a claimed trophy.
 */
public interface TrophyClaimListener {
    /**
     * Receives the trophy that the closed dialog was showing.
     */
    void onTrophyClaimClicked(Trophy trophy);
}
