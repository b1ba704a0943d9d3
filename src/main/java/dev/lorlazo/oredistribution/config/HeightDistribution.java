/*
 * Picks a Y in an inclusive range, either evenly or biased toward the middle, and parses the
 * distribution name from config text, using the fallback for null or unknown names.
 */
package dev.lorlazo.oredistribution.config;

import java.util.Locale;

import net.minecraft.util.RandomSource;

public enum HeightDistribution {
    UNIFORM,
    TRIANGLE;

    public int sample(RandomSource random, int minY, int maxY) {
        // An empty or inverted range returns minY without drawing from the random source.
        if (maxY <= minY) {
            return minY;
        }
        int span = maxY - minY + 1;
        return switch (this) {
            case UNIFORM -> minY + random.nextInt(span);
            case TRIANGLE -> {
                int a = random.nextInt(span);
                int b = random.nextInt(span);
                // Averaging two uniform draws peaks at the centre. With minY 0 and maxY 4, the
                // span is 5, and draws 1 and 4 give 0 + 5/2 = 2 by integer division.
                yield minY + (a + b) / 2;
            }
        };
    }

    public static HeightDistribution fromString(String s, HeightDistribution fallback) {
        if (s == null) {
            return fallback;
        }
        try {
            return valueOf(s.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }
}
