package dev.lorlazo.oredistribution.catalog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.OreFeature;
import net.minecraft.world.level.levelgen.feature.ScatteredOreFeature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * A representation of one placed feature that may represent an ore vein.
 *
 * <p>Immutable; all collections are copied on construction.</p>
 *
 * <p>One profile is produced per <em>placed</em> feature rather than per unique
 * configured feature, because the same configured ore may be placed several
 * times under different conditions.</p>
 *
 * @param profileId            stable identifier, usually {@code namespace/path}
 *                             of the placed feature (see {@link #profileIdOf})
 * @param placedFeatureId      the placed-feature registry id this profile
 *                             describes
 * @param configuredFeatureId  the configured-feature registry id referenced
 *                             by the placed feature
 * @param namespace            namespace of the source
 * @param confidence           detector confidence tier
 * @param detectedBy           the detector that recognized the source, such as
 *                             {@code builtin:vanilla-ore} or {@code adapter:<name>}
 * @param sourcePlacedFeature  the loaded source placed feature
 * @param oreConfiguredFeature the source ore configured feature when
 *                             replayable; may be {@code null}
 * @param oreConfiguration     the source ore configuration when replayable;
 *                             may be {@code null}
 * @param placement            the placement summary
 * @param sourceBiomes         biome ids this source is live in
 * @param candidateDimensions  dimensions in range
 * @param sourceBiomesByDimension the biomes this source is live in,
 *                             partitioned by dimension
 * @param suppressionSafe      whether suppressing this profile's natural
 *                             source placement is considered safe
 */
public record OreProfile(
        String profileId,
        ResourceLocation placedFeatureId,
        ResourceLocation configuredFeatureId,
        String namespace,
        DetectionConfidence confidence,
        String detectedBy,
        PlacedFeature sourcePlacedFeature,
        ConfiguredFeature<?, ?> oreConfiguredFeature,
        OreConfiguration oreConfiguration,
        SourcePlacement placement,
        Set<ResourceLocation> sourceBiomes,
        Set<ResourceKey<Level>> candidateDimensions,
        Map<ResourceKey<Level>, Set<ResourceLocation>> sourceBiomesByDimension,
        boolean suppressionSafe
) {

    /**
     * Nested biome sets are copied one by one through a fresh map, because Map.copyOf alone would
     * keep the caller's inner sets, which could still be changed afterwards. Null sets, keys,
     * values or elements throw here.
     */
    public OreProfile {
        sourceBiomes = Set.copyOf(sourceBiomes);
        candidateDimensions = Set.copyOf(candidateDimensions);
        Map<ResourceKey<Level>, Set<ResourceLocation>> byDimension = new HashMap<>();
        sourceBiomesByDimension.forEach((dimension, biomes) -> byDimension.put(dimension, Set.copyOf(biomes)));
        sourceBiomesByDimension = Map.copyOf(byDimension);
    }

    /**
     * Wraps a flat biome set into a single shared set across all candidate
     * dimensions. The source is treated as suppression-safe only for
     * {@code HIGH} confidence with a plain {@link OreFeature} or
     * {@link ScatteredOreFeature}.
     */
    public OreProfile(String profileId, ResourceLocation placedFeatureId,
                      ResourceLocation configuredFeatureId, String namespace,
                      DetectionConfidence confidence, String detectedBy,
                      PlacedFeature sourcePlacedFeature,
                      ConfiguredFeature<?, ?> oreConfiguredFeature,
                      OreConfiguration oreConfiguration, SourcePlacement placement,
                      Set<ResourceLocation> sourceBiomes,
                      Set<ResourceKey<Level>> candidateDimensions) {
        // Every candidate dimension gets the same flat biome set; the compact constructor then
        // copies it separately for each dimension. Suppression safety uses an exact class match,
        // so subclasses of OreFeature or ScatteredOreFeature never count as safe.
        this(profileId, placedFeatureId, configuredFeatureId, namespace, confidence, detectedBy,
                sourcePlacedFeature, oreConfiguredFeature, oreConfiguration, placement, sourceBiomes, candidateDimensions,
                candidateDimensions.stream().collect(Collectors.toMap(dimension -> dimension, dimension -> sourceBiomes)),
                confidence == DetectionConfidence.HIGH && oreConfiguredFeature != null
                        && (oreConfiguredFeature.feature().getClass() == OreFeature.class
                        || oreConfiguredFeature.feature().getClass() == ScatteredOreFeature.class));
    }

    /**
     * String.hashCode is fixed by the Java language, so the same profile id gives the same int on
     * every run and JVM. Distinct ids can still collide.
     */
    public int stableId() {
        return profileId.hashCode();
    }

    /**
     * Both parts are needed to place the ore again; either one alone is not enough.
     */
    public boolean canReplaySource() {
        return oreConfiguredFeature != null && oreConfiguration != null;
    }

    /**
     * Derives the {@code namespace/path} id for a placed feature.
     */
    public static String profileIdOf(ResourceLocation placedFeatureId) {
        // For example, minecraft:ore_iron_upper becomes minecraft/ore_iron_upper.
        return placedFeatureId.getNamespace() + "/" + placedFeatureId.getPath();
    }
}
