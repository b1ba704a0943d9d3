/*
 * Holds the global switches for standard and mega generation, four global frequency and size
 * multipliers, and the per-chunk safety budget; defaults() starts in SAFE takeover mode with every
 * switch on and each multiplier at 1.
 */
package dev.lorlazo.oredistribution.config;

public record GeneralSettings(
        TakeoverMode takeoverMode,
        boolean standardEnabled,
        boolean megaEnabled,
        boolean secretSaltEnabled,
        boolean structureProtection,
        double globalStandardFrequency,
        double globalStandardSize,
        double globalMegaFrequency,
        double globalMegaSize,
        SafetyBudget budget
) {
    public static GeneralSettings defaults() {
        return new GeneralSettings(TakeoverMode.SAFE, true, true, true, true,
                1,1,1,1, SafetyBudget.defaults());
    }
}
