/*
 * Makes a match current through LanravoContext with a chosen seed, draws twenty values from
 * Lanravo.getRandom, and compares the draws between matches. match builds the match map: given a
 * seed array, it adds the MERSENNE strategy and the array; otherwise only random_number_seed is
 * set. tearDown clears the current match so later tests start without one.
 */
package com.lanravo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.lanravo.Lanravo;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.Tournament;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Lanravo.getRandom gives every player of a match the same draws: the generator is seeded from the
 * match that ReactVersusManagerModule made current.
 */
@RunWith(RobolectricTestRunner.class)
public class LanravoRandomUtilsTest {

    @After
    public void tearDown() {
        LanravoContext.clearCurrentMatch();
    }

    @Test
    public void theSameMatchGivesTheSameSequenceAndAnotherMatchAnother() {
        startMatch(match(1, 12345L, null));
        // While the match stays current, getRandom hands back the same generator, so draw() keeps
        // consuming one sequence.
        assertSame(Lanravo.getRandom(), Lanravo.getRandom());
        int[] first = draw();

        startMatch(match(2, 999L, null));
        int[] other = draw();

        // The same match again (as on the opponent's device) replays the sequence from its start.
        startMatch(match(1, 12345L, null));
        assertArrayEquals(first, draw());
        assertFalse(Arrays.equals(first, other));
    }

    @Test
    public void aMersenneMatchIsSeededFromItsSeedArray() {
        startMatch(match(3, 12345L, new long[] {1, 2, 3}));
        int[] mersenne = draw();
        // Match 4 has another id but the same seed array, and its draws are equal. The match id
        // does not enter the seeding.
        startMatch(match(4, 12345L, new long[] {1, 2, 3}));
        assertArrayEquals(mersenne, draw());

        startMatch(match(5, 12345L, new long[] {1, 2, 4}));
        assertFalse(Arrays.equals(mersenne, draw()));
        // The same scalar seed 12345 without the array gives other draws, so under MERSENNE the
        // array decides the sequence.
        startMatch(match(6, 12345L, null));
        assertFalse(Arrays.equals(mersenne, draw()));
    }

    private static int[] draw() {
        LanravoRandom random = Lanravo.getRandom();
        int[] values = new int[20];
        for (int i = 0; i < values.length; i++) {
            values[i] = random.nextInt(1000);
        }
        return values;
    }

    private static void startMatch(WritableMap matchMap) {
        WritableMap tournament = Arguments.createMap();
        tournament.putInt("id", 9);
        tournament.putDouble("cash_fee", 0);
        tournament.putInt("z_fee", 0);
        tournament.putInt("max_players", 2);
        LanravoContext.setCurrentMatch(Tournament.createFromReadableMap(tournament), Match.createFromReadableMap(matchMap));
    }

    private static WritableMap match(int id, long seed, long[] seeds) {
        WritableMap match = Arguments.createMap();
        match.putInt("id", id);
        // The seed goes in as a double. Whole numbers like 12345 stay exact up to 2^53.
        match.putDouble("random_number_seed", seed);
        if (seeds != null) {
            match.putString("random_number_strategy", "MERSENNE");
            WritableArray array = Arguments.createArray();
            for (long value : seeds) {
                // The bridge array has no long variant, so each seed is pushed as a double.
                array.pushDouble(value);
            }
            match.putArray("random_number_seeds", array);
        }
        return match;
    }
}
