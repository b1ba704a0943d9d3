/*
 * Per-profile ore switches and multipliers for standard and mega generation, plus mega shape,
 * density, thickness and length and custom-ore settings. defaults() enables both modes with the
 * source-compat strategy and a branching-lode shape.
 */
package dev.lorlazo.oredistribution.config;

import dev.lorlazo.oredistribution.generation.mega.MegaShape;

public record OreSettings(
        boolean enabled,
        GenerationStrategy strategy,
        double standardFrequency,
        double standardSize,
        boolean megaEnabled,
        double megaFrequency,
        double megaSize,
        MegaShape megaShape,
        double megaDensity,
        double megaThickness,
        double megaLength,
        CustomOreSettings custom
) {
    /**
     * Mega density default; every other numeric default in defaults() is 1.
     */
    public static final double DEFAULT_MEGA_DENSITY = 0.55;

    public static OreSettings defaults() {
        return new OreSettings(true, GenerationStrategy.SOURCE_COMPAT,
                1, 1, true, 1, 1, MegaShape.BRANCHING_LODE, DEFAULT_MEGA_DENSITY, 1, 1,
                CustomOreSettings.defaults());
    }
}
