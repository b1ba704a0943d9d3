/*
 * Derives a base seed from one domain and five integers, then varies the salt, the domain and each
 * integer in turn and expects eight distinct seeds; it also checks that equal inputs repeat the
 * seed and that the constructor rejects salts that are not 32 bytes.
 */
package dev.lorlazo.oredistribution.random;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SeedDerivationServiceTest {
    // Guards that the seed depends on every input and the salt, repeats for equal inputs, and that the salt must be 32 bytes.
    @Test
    void seedDependsOnEveryInput() {
        byte[] salt = new byte[32];
        SeedDerivationService seeds = new SeedDerivationService(salt);
        long base = seeds.deriveSeed(GenerationDomain.MEGA_ANCHOR, 1, 2, 3, 4, 5);
        // Changing the array here makes the differing salt used for the second entry of the set
        // below.
        salt[0] = 1;
        // A separate service built from an equal all-zero array gives the same base, so the seed
        // depends on the salt bytes and not on the instance.
        assertEquals(base, new SeedDerivationService(new byte[32]).deriveSeed(GenerationDomain.MEGA_ANCHOR, 1, 2, 3, 4, 5));
        Set<Long> seen = new HashSet<>(Set.of(base,
                new SeedDerivationService(salt).deriveSeed(GenerationDomain.MEGA_ANCHOR, 1, 2, 3, 4, 5),
                seeds.deriveSeed(GenerationDomain.MEGA_SIZE, 1, 2, 3, 4, 5),
                seeds.deriveSeed(GenerationDomain.MEGA_ANCHOR, 9, 2, 3, 4, 5),
                seeds.deriveSeed(GenerationDomain.MEGA_ANCHOR, 1, 9, 3, 4, 5),
                seeds.deriveSeed(GenerationDomain.MEGA_ANCHOR, 1, 2, 9, 4, 5),
                seeds.deriveSeed(GenerationDomain.MEGA_ANCHOR, 1, 2, 3, 9, 5),
                seeds.deriveSeed(GenerationDomain.MEGA_ANCHOR, 1, 2, 3, 4, 9)));
        // Eight distinct values means none of the seven single changes collided with the base or
        // with each other.
        assertEquals(8, seen.size());
        assertEquals(base, seeds.deriveSeed(GenerationDomain.MEGA_ANCHOR, 1, 2, 3, 4, 5));
        // Lengths just around 32, plus 0, must all be refused.
        for (int length : new int[]{0, 31, 33}) {
            assertThrows(IllegalArgumentException.class, () -> new SeedDerivationService(new byte[length]));
        }
    }
}
