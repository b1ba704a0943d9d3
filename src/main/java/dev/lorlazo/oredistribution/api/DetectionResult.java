package dev.lorlazo.oredistribution.api;

import dev.lorlazo.oredistribution.catalog.DetectionConfidence;

import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

/**
 * Outcome of adapter detection for one placed feature.
 *
 * @param confidence       how sure the adapter is this is an ore feature
 * @param oreConfiguration the ore block set, or null when not an ore
 * @param replayFeature    optional feature to use in place of the original;
 *                         null means use the original
 * @param adapterName      which adapter produced this result
 * @param canSuppressSafely true when this feature's generation may be safely
 *                         suppressed
 */
public record DetectionResult(
        DetectionConfidence confidence,
        OreConfiguration oreConfiguration,
        ConfiguredFeature<?, ?> replayFeature,
        String adapterName,
        boolean canSuppressSafely) {

    /** Convenience constructor defaulting suppression safety to true. */
    public DetectionResult(DetectionConfidence confidence, OreConfiguration oreConfiguration,
                           ConfiguredFeature<?, ?> replayFeature, String adapterName) {
        // Defaults to suppressible; AdapterRegistry.detect later ANDs this with the adapter's own
        // flag.
        this(confidence, oreConfiguration, replayFeature, adapterName, true);
    }

    public static DetectionResult none() {
        return new DetectionResult(DetectionConfidence.NONE, null, null, "none");
    }

    public static DetectionResult high(OreConfiguration oreConfiguration,
                                       ConfiguredFeature<?, ?> replayFeature) {
        // The name stays "unnamed" until AdapterRegistry.detect stamps the real adapter name onto
        // the result.
        return new DetectionResult(DetectionConfidence.HIGH, oreConfiguration, replayFeature, "unnamed");
    }

    public boolean detected() {
        // Only HIGH and MEDIUM count as detected; LOW, AMBIGUOUS and NONE do not.
        return confidence == DetectionConfidence.HIGH || confidence == DetectionConfidence.MEDIUM;
    }

    /** Return the same result stamped with the adapter's name. */
    public DetectionResult withAdapterName(String name) {
        return new DetectionResult(confidence, oreConfiguration, replayFeature, name, canSuppressSafely);
    }

    /** Return the same result with suppression safety combined with the adapter's flag. */
    public DetectionResult withSuppressionSafety(boolean safe) {
        // ANDs rather than replaces, so safety can only narrow. For example, true with an adapter
        // flag of false gives false, and false stays false whatever the adapter says.
        return new DetectionResult(confidence, oreConfiguration, replayFeature, adapterName, canSuppressSafely && safe);
    }
}
