package dev.lorlazo.oredistribution.api;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Everything an adapter needs to attempt detection of one placed feature.
 *
 * @param placedFeatureId the placed-feature id being inspected
 */
public record DetectionContext(
        RegistryAccess registryAccess,
        ResourceLocation placedFeatureId,
        PlacedFeature placedFeature,
        ConfiguredFeature<?, ?> configuredFeature) {
}
