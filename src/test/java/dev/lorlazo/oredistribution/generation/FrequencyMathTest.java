package dev.lorlazo.oredistribution.generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

class FrequencyMathTest {
    // Guards that stochastic rounding keeps the expectation and draws nothing for zero, negative or NaN.
    @Test
    void stochasticRoundKeepsExpectation() {
        RandomSource random = RandomSource.create(7);
        long total = 0;
        for (int i = 0; i < 20_000; i++) {
            int drawn = FrequencyMath.stochasticRound(2.3, random);
            assertTrue(drawn == 2 || drawn == 3, "drawn " + drawn);
            total += drawn;
        }
        assertEquals(2.3, total / 20_000.0, 0.02);
        for (double none : new double[]{0.0, -1.5, Double.NaN}) {
            assertEquals(0, FrequencyMath.stochasticRound(none, random));
        }
        assertEquals(3, FrequencyMath.stochasticRound(3.0, random));
    }

    // Guards that multipliers multiply, and a negative or non-finite one switches generation off.
    @Test
    void effectiveZeroesOnBadMultipliers() {
        assertEquals(3.0, FrequencyMath.effective(2.0, 0.5, 3.0), 1e-12);
        assertEquals(0.0, FrequencyMath.effective(2.0, 3.0, -0.5));
        assertEquals(0.0, FrequencyMath.effective(2.0, Double.NaN, 3.0));
        assertEquals(0.0, FrequencyMath.effective(2.0, Double.POSITIVE_INFINITY));
    }
}
