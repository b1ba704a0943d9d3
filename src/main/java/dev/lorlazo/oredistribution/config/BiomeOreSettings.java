/*
 * Per-profile multipliers and extra targets for one biome; NEUTRAL is the identity, with all
 * multipliers 1.0, no outside placement and no targets.
 */
package dev.lorlazo.oredistribution.config;

import java.util.List;

public record BiomeOreSettings(
        double standardFrequency,
        double standardSize,
        double megaFrequency,
        double megaSize,
        boolean allowOutsideSourceBiomes,
        List<AdditionalOreTarget> additionalTargets
) {
    public static final BiomeOreSettings NEUTRAL = new BiomeOreSettings(1.0D, 1.0D, 1.0D, 1.0D, false, List.of());

    public BiomeOreSettings {
        // List.copyOf makes the list immutable and rejects null elements.
        additionalTargets = List.copyOf(additionalTargets);
    }
}
