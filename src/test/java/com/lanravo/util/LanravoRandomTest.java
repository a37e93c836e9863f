/*
 * Checks LanravoRandom with fixed seeds, so each run draws the same values and the spread counts
 * are repeatable.
 */
package com.lanravo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules a fair match rests on: non-negative draws, nextInt(n)'s bound and spread, a seed's sequence. */
public class LanravoRandomTest {

    @Test
    public void drawsAreNonNegativeAndWithinTheBound() {
        LanravoRandom random = new LanravoRandom(42L);
        int[] counts = new int[10];
        for (int i = 0; i < 100_000; i++) {
            assertTrue(random.nextInt() >= 0);
            int n = random.nextInt(10);
            assertTrue(n >= 0 && n < 10);
            counts[n]++;
        }
        for (int count : counts) {
            // 100,000 draws over 10 buckets give about 10,000 each. The bounds of 9,000 and 11,000
            // allow ten percent either way.
            assertTrue("uneven spread: " + count, count > 9_000 && count < 11_000);
        }
        for (int i = 0; i < 1_000; i++) {
            // The upper bound is exclusive: nextInt(5, 8) may give 5, 6 or 7.
            int n = random.nextInt(5, 8);
            assertTrue(n >= 5 && n < 8);
        }
    }

    @Test
    public void theSameSeedGivesTheSameSequence() {
        assertArrayEquals(draw(new LanravoRandom(7L)), draw(new LanravoRandom(7L)));
        // The int-array seed constructor must repeat its sequence just as the long seed does.
        assertArrayEquals(draw(new LanravoRandom(new int[] {1, 2, 3})), draw(new LanravoRandom(new int[] {1, 2, 3})));
    }

    private static int[] draw(LanravoRandom random) {
        int[] values = new int[50];
        for (int i = 0; i < values.length; i++) {
            values[i] = random.nextInt(1000);
        }
        return values;
    }
}
