package dev.lorlazo.oredistribution.api;

import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * Pluggable detector for ore-like placed features that vanilla
 * {@code OreConfiguration} inspection does not recognize directly.
 */
public interface OreFeatureAdapter {

    /** Stable, human-readable adapter name (used in reports and logs). */
    String name();

    /** Whether this adapter should inspect the given feature at all. */
    boolean supports(DetectionContext context);

    /**
     * Attempt to extract ore data for the given feature. Return
     * {@link DetectionResult#none()} for an unrecognized feature.
     */
    DetectionResult extract(DetectionContext context);

    /**
     * Whether this adapter's ore can be safely suppressed. Defaults to true.
     */
    default boolean canSuppressSafely() {
        // This value is ANDed with the result's own flag, so returning true does not by itself
        // make a result suppressible.
        return true;
    }

    /**
     * Whether this adapter can place the ore from its own pipeline (controlled source
     * placement). Defaults to false.
     */
    default boolean supportsControlledSourcePlacement() {
        return false;
    }

    /**
     * A copy of {@code source} whose ore block count is scaled toward {@code targetSize}.
     * Return null to place the source feature unmodified.
     */
    default ConfiguredFeature<?, ?> scaledSourceFeature(ConfiguredFeature<?, ?> source, int targetSize) {
        // A null return means no scaled copy exists, and the source feature is placed as-is.
        return null;
    }
}
