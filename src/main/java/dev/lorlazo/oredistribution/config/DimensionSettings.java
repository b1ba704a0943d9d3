/*
 * Holds one dimension's switches and multipliers plus optional Y overrides, where an empty
 * OptionalInt means auto.
 */
package dev.lorlazo.oredistribution.config;

public record DimensionSettings(
        boolean enabled,
        double standardFrequency,
        double standardSize,
        double megaFrequency,
        double megaSize,
        boolean structureProtection,
        java.util.OptionalInt minYOverride,
        java.util.OptionalInt maxYOverride
) {
    /**
     * Only the overworld and the nether are enabled by default. Every dimension gets 1.0
     * multipliers, structure protection on, and no Y overrides.
     */
    public static DimensionSettings defaultsFor(String dimensionId) {
        boolean known = dimensionId.equals("minecraft:overworld")
                || dimensionId.equals("minecraft:the_nether");
        return new DimensionSettings(known, 1.0, 1.0, 1.0, 1.0, true,
                java.util.OptionalInt.empty(), java.util.OptionalInt.empty());
    }
}
