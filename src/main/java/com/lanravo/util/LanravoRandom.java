package com.lanravo.util;

import org.apache.commons.math3.random.MersenneTwister;

/**
 * Mersenne Twister restricted to non-negative ints; most other draw methods throw so callers
 * cannot mix in differently distributed values.
 */
public class LanravoRandom extends MersenneTwister {
	private static final int RAND_MAX = Integer.MAX_VALUE;
	private static final String OPERATION_NOT_SUPPORTED = "Only nextInt() is supported for generating random numbers.";

	public LanravoRandom() {
		super();
	}

	public LanravoRandom(final long seed) {
		super(seed);
	}

	public LanravoRandom(final int[] array) {
		super(array);
	}

	/**
	 * This will only return an int value that is non-negative.
	 * @return A non-negative int
	 */
	@Override
	public int nextInt() {
		// The unsigned shift drops the sign bit, giving 31 random bits in 0 to Integer.MAX_VALUE.
		return this.next(32) >>> 1;
	}

	@Override
	public int nextInt(final int upperBound) {
		return this.nextInt(0, upperBound);
	}

	/**
	 *
	 * @return An integer between lowerBound and upperBound. The lowerBound is inclusive, while the upperBound is exclusive.
	 */
	public int nextInt(final int lowerBound, final int bound) {
        // Rejection sampling avoids modulo bias. For example, with diff 10, scaling is 214748364
        // and the remainder is 7, so draws at or above RAND_MAX - 7 are retried. The caller must
        // ensure bound > lowerBound, or the division by diff fails or the result is wrong.
        int num = nextInt();
        // It's very unlikely we will get MAX_INT; the retry is only a safety measure.
        if (Integer.MAX_VALUE == num) {
            return nextInt(lowerBound, bound);
        }
		final int diff = bound - lowerBound;
        final int maxUsefulValue = RAND_MAX % diff;
        final int scaling = RAND_MAX / diff;
        if (num < (RAND_MAX - maxUsefulValue)) {
            return lowerBound + num / scaling;
        } else {
            /* Retry */
            return nextInt(lowerBound, bound);
        }
	}

	@Override
	public boolean nextBoolean() {
		throw new UnsupportedOperationException(OPERATION_NOT_SUPPORTED);
	}

	@Override
	public void nextBytes(final byte[] bytes) {
		throw new UnsupportedOperationException(OPERATION_NOT_SUPPORTED);
	}

	@Override
	public double nextDouble() {
		throw new UnsupportedOperationException(OPERATION_NOT_SUPPORTED);
	}

	@Override
	public float nextFloat() {
		// Uses the top 24 bits over 2^24, giving a float in [0, 1) with every value exactly
		// representable.
		return next(24) / ((float) (1 << 24));
	}

    /**
     * {@inheritDoc}
     *
     * @return {@link UnsupportedOperationException} will be thrown whenever this is called.
     */
    @Override
    public synchronized double nextGaussian() {
        throw new UnsupportedOperationException(OPERATION_NOT_SUPPORTED);
    }

	@Override
	public long nextLong() {
		throw new UnsupportedOperationException(OPERATION_NOT_SUPPORTED);
	}

}
