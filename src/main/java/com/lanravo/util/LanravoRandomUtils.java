package com.lanravo.util;

import com.lanravo.model.Match;

/**
 * Holds the random generator of the current match, seeded from the match so every player of the
 * match draws the same sequence. A match with the Mersenne strategy and a seed array is seeded with
 * the array, any other with its single seed.
 */
public class LanravoRandomUtils {

    private static LanravoRandomUtils sInstance;

    private final String mMatchId;
    private final LanravoRandom mRandom;

    private LanravoRandomUtils(Match match) {
        if (match == null) {
            mMatchId = null;
            // Without a match there is no id, so the next call always replaces this generator.
            mRandom = new LanravoRandom();
        } else {
            mMatchId = match.getId();
            int[] seeds = match.getRandomNumberSeeds();
            // The seed array is used only for the Mersenne strategy when it is non-empty;
            // otherwise the single seed is used.
            if (match.isStrategyMersenne() && seeds != null && seeds.length > 0) {
                mRandom = new LanravoRandom(seeds);
            } else {
                mRandom = new LanravoRandom(match.getRandomNumberSeed());
            }
        }
    }

    /**
     * Returns the generator for the match, creating and seeding a new one when the match differs
     * from the one last asked for. Without a match the generator is seeded from the clock.
     */
    public static synchronized LanravoRandomUtils getInstance(Match match) {
        String matchId = match == null ? null : match.getId();
        // The same match id keeps the generator and its position in the sequence, and a new id
        // restarts it. Seeds changed under the same id are not read again.
        if (sInstance == null || matchId == null || !matchId.equals(sInstance.mMatchId)) {
            sInstance = new LanravoRandomUtils(match);
        }
        return sInstance;
    }

    public LanravoRandom getRandom() {
        return mRandom;
    }
}
