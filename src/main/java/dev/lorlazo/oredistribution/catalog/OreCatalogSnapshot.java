package dev.lorlazo.oredistribution.catalog;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;

/**
 * An immutable, point-in-time derived scan of the live ore catalog: the dimension
 * inventory, the detected ore profiles, features that look ore-like but could
 * not be classified, and the biome inventory.
 *
 * <p>A detected, biome-present ore is in {@code profiles}; a detected ore no biome
 * references is in {@code ignored}; a recognized ore-adjacent but unclassifiable
 * feature is {@code unresolved} with a reason; anything else is simply not an ore.
 */
public record OreCatalogSnapshot(
        List<OreProfile> profiles,
        List<DimensionInfo> dimensions,
        List<UnresolvedFeature> unresolved,
        List<IgnoredFeature> ignored,
        List<BiomeInfo> biomes) {

    /**
     * Each list is copied into an immutable list. List.copyOf throws on a null list or element, so
     * every list and entry must be non-null.
     */
    public OreCatalogSnapshot {
        profiles = List.copyOf(profiles);
        dimensions = List.copyOf(dimensions);
        unresolved = List.copyOf(unresolved);
        ignored = List.copyOf(ignored);
        biomes = List.copyOf(biomes);
    }

    /** Snapshot without a biome inventory. */
    public OreCatalogSnapshot(List<OreProfile> profiles, List<DimensionInfo> dimensions,
                              List<UnresolvedFeature> unresolved, List<IgnoredFeature> ignored) {
        // Callers without biome data get an empty inventory, not null.
        this(profiles, dimensions, unresolved, ignored, List.of());
    }

    /** A placed feature that looks ore-like but could not be classified, with the reason. */
    public record UnresolvedFeature(ResourceLocation featureId, DetectionConfidence confidence, String reason) {
    }

    /** A detected ore feature left untouched, with the reason. */
    public record IgnoredFeature(ResourceLocation featureId, String reason) {
    }

    /**
     * Builds a new map on each call. Collectors.toMap throws IllegalStateException if two
     * dimensions share an id.
     */
    public Map<ResourceLocation, DimensionInfo> dimensionsById() {
        return dimensions.stream().collect(Collectors.toMap(DimensionInfo::id, Function.identity()));
    }

    /**
     * Collectors.toMap throws IllegalStateException if two profiles share a profile id.
     */
    public Map<String, OreProfile> profilesById() {
        return profiles.stream().collect(Collectors.toMap(OreProfile::profileId, Function.identity()));
    }
}
