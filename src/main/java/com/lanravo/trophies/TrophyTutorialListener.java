package com.lanravo.trophies;

/**
 * Told when the user taps the highlighted trophy in the trophy tutorial.
 */
public interface TrophyTutorialListener {
    /**
     * Takes no argument; only the tap itself is reported.
     */
    void onTrophyTutorialClicked();
}
