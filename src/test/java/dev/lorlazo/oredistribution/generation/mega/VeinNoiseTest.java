/*
 * Samples the density at every point of a 64-block cube for seed 42 and checks that each value
 * lies in [0, 1], that the share below 0.1, 0.3 and 0.9 each matches the cut within 0.02 as for a
 * uniform value, that a repeated call returns the same value, and that another seed changes it.
 */
package dev.lorlazo.oredistribution.generation.mega;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VeinNoiseTest {
    // Guards that density is deterministic, seed-dependent, within [0,1] and near uniform across all three branches of its CDF.
    @Test
    void densityIsDeterministicAndUniform() {
        double[] cuts = {0.1, 0.3, 0.9};
        int[] below = new int[cuts.length];
        int n = 0;
        // n is advanced in the innermost loop header, so it ends at 64 cubed, 262144 samples.
        for (int x = -32; x < 32; x++) for (int y = -32; y < 32; y++) for (int z = -32; z < 32; z++, n++) {
            double d = VeinNoise.density(42L, x, y, z);
            assertTrue(d >= 0 && d <= 1, "density " + d);
            for (int i = 0; i < cuts.length; i++) if (d < cuts[i]) below[i]++;
        }
        // For a uniform value the share below a cut equals the cut itself, for example about 26214
        // samples below 0.1.
        for (int i = 0; i < cuts.length; i++) assertEquals(cuts[i], below[i] / (double) n, 0.02, "share below " + cuts[i]);
        assertEquals(VeinNoise.density(42L, 5, -7, 9), VeinNoise.density(42L, 5, -7, 9));
        assertNotEquals(VeinNoise.density(42L, 5, -7, 9), VeinNoise.density(43L, 5, -7, 9));
    }
}
