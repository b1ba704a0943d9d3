/*
 * Biome-wide multipliers plus per-profile overrides for one biome, where NEUTRAL is inactive with
 * all multipliers 1.0.
 */
package dev.lorlazo.oredistribution.config;

import java.util.Map;

public record BiomeSettings(
        boolean active,
        double standardFrequency,
        double standardSize,
        double megaFrequency,
        double megaSize,
        Map<String, BiomeOreSettings> ores
) {
    public static final BiomeSettings NEUTRAL = new BiomeSettings(false, 1.0D, 1.0D, 1.0D, 1.0D, Map.of());

    public BiomeSettings {
        ores = Map.copyOf(ores);
    }

    /**
     * An inactive biome returns NEUTRAL for every profile even if ores has entries, and so does an
     * active biome lacking the profile.
     */
    public BiomeOreSettings ore(String profileId) {
        return active ? this.ores.getOrDefault(profileId, BiomeOreSettings.NEUTRAL) : BiomeOreSettings.NEUTRAL;
    }
}
