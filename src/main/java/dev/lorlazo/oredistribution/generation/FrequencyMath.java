package dev.lorlazo.oredistribution.generation;

import net.minecraft.util.RandomSource;

/**
 * Frequency math shared by both generators. Rarity N maps to an expected
 * value of 1/N, and multipliers scale it. Expected values above one are
 * supported via stochastic rounding.
 */
public final class FrequencyMath {

    private FrequencyMath() {
    }

    /**
     * Draw an integer with the given expectation: floor(expected) plus one more
     * with probability frac(expected). Consumes one random double only when
     * the expectation has a fractional part.
     */
    public static int stochasticRound(double expected, RandomSource random) {
        // The negated comparison also sends NaN to 0, not only zero and negative values.
        if (!(expected > 0.0)) {
            return 0;
        }
        // For example, 2.3 gives 2, or 3 with probability 0.3. Values beyond the int range
        // saturate at Integer.MAX_VALUE.
        int whole = (int) Math.floor(expected);
        double fraction = expected - whole;
        if (fraction > 0.0 && random.nextDouble() < fraction) {
            whole++;
        }
        return whole;
    }

    /** Rarity "once every N" as an expected value. */
    public static double rarityToExpected(int onceEvery) {
        // Rarity 4 gives 0.25. Zero or negative rarity means never.
        return onceEvery <= 0 ? 0.0 : 1.0 / onceEvery;
    }

    public static double effective(double base, double... multipliers) {
        double result = base;
        for (double multiplier : multipliers) {
            // A single negative or non-finite multiplier turns the whole result into 0. So does an
            // overflowing or non-positive product.
            if (!Double.isFinite(multiplier) || multiplier < 0.0) {
                return 0.0;
            }
            result *= multiplier;
        }
        return Double.isFinite(result) && result > 0.0 ? result : 0.0;
    }
}
