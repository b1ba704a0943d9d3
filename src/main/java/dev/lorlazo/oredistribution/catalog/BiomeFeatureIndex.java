/*
 * Builds, in two passes over the registries, a lookup from placed-feature ids to the biomes that
 * use them. The first pass reads every biome's own generation settings. The second reads each
 * dimension generator's per-biome settings, which may differ from the biome's own. The second pass
 * also records which dimensions each biome appears in and fills a per-dimension copy of the
 * lookup. After build the index is only read: biomesFor answers across all dimensions,
 * dimensionsFor splits that answer by dimension, and inventory lists each biome with its
 * dimensions.
 */
package dev.lorlazo.oredistribution.catalog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Maps each placed feature to the biomes that reference it, overall and per
 * dimension, plus each biome's dimension membership.
 */
public final class BiomeFeatureIndex {

    /**
     * Union of both passes: each feature id maps to every biome that references it through its own
     * settings or through any dimension generator.
     */
    private final Map<ResourceLocation, Set<ResourceLocation>> placedFeatureToBiomes;
    /** Per dimension: placed feature id to the biomes of that dimension referencing it. */
    private final Map<ResourceKey<Level>, Map<ResourceLocation, Set<ResourceLocation>>> byDimension;
    /**
     * Sorted by biome id, and it includes registry biomes that no dimension uses; those carry an
     * empty dimension set.
     */
    private final List<BiomeInfo> inventory;

    private BiomeFeatureIndex(Map<ResourceLocation, Set<ResourceLocation>> placedFeatureToBiomes,
                              Map<ResourceKey<Level>, Map<ResourceLocation, Set<ResourceLocation>>> byDimension,
                              List<BiomeInfo> inventory) {
        this.placedFeatureToBiomes = placedFeatureToBiomes;
        this.byDimension = byDimension;
        this.inventory = inventory;
    }

    /**
     * Build the index from each biome's own generation settings and from each
     * dimension generator's per-biome generation settings.
     */
    public static BiomeFeatureIndex build(RegistryAccess registryAccess) {
        Registry<Biome> biomeRegistry = registryAccess.registryOrThrow(Registries.BIOME);

        Map<ResourceLocation, Set<ResourceLocation>> placedFeatureToBiomes = new HashMap<>();
        // Reverse index is registry-global; dimension membership is tracked separately so
        // the same biome reused across dimensions does not leak its features everywhere.
        Registry<PlacedFeature> featureRegistry =
                registryAccess.registryOrThrow(Registries.PLACED_FEATURE);
        // Biome id to the dimensions using it. Every registry biome is seeded with an empty set so
        // that unused biomes still reach the inventory.
        Map<ResourceLocation, Set<ResourceLocation>> membership = new HashMap<>();

        for (var entry : biomeRegistry.entrySet()) {
            ResourceLocation biomeId = entry.getKey().location();
            Biome biome = entry.getValue();
            membership.put(biomeId, new HashSet<>());
            for (HolderSet<PlacedFeature> step : biome.getGenerationSettings().features()) {
                for (Holder<PlacedFeature> holder : step) {
                    // A holder without a key falls back to a registry lookup by value; a null id
                    // means the feature is unregistered, and it is skipped.
                    ResourceLocation pfId = holder.unwrapKey().map(k -> k.location())
                            .orElseGet(() -> featureRegistry.getKey(holder.value()));
                    if (pfId != null) {
                        placedFeatureToBiomes.computeIfAbsent(pfId, k -> new HashSet<>()).add(biomeId);
                    }
                }
            }
        }
        Map<ResourceKey<Level>, Map<ResourceLocation, Set<ResourceLocation>>> perDim = new HashMap<>();
        Registry<LevelStem> stems = registryAccess.registryOrThrow(Registries.LEVEL_STEM);
        for (var entry : stems.entrySet()) {
            ResourceLocation dimLoc = entry.getKey().location();
            // The level stem and its dimension share a location, so the dimension key is rebuilt
            // from it. For example, stem minecraft:overworld becomes dimension key
            // minecraft:overworld.
            ResourceKey<Level> dimKey = ResourceKey.create(Registries.DIMENSION, dimLoc);
            Map<ResourceLocation, Set<ResourceLocation>> dimensionFeatures = new HashMap<>();
            perDim.put(dimKey, dimensionFeatures);
            var generator = entry.getValue().generator();
            // Walk the dimension's biome source; features come from the generator's
            // per-biome generation settings.
            var biomeSource = generator.getBiomeSource();
            for (Holder<Biome> holder : biomeSource.possibleBiomes()) {
                ResourceLocation biomeId = holder.unwrapKey().map(k -> k.location())
                        .orElseGet(() -> biomeRegistry.getKey(holder.value()));
                if (biomeId == null) {
                    continue;
                }
                // computeIfAbsent covers a biome id that the first pass did not seed.
                membership.computeIfAbsent(biomeId, k -> new HashSet<>()).add(dimLoc);
                // Features come from the generator rather than the biome, so generator-level
                // changes are reflected here. Each hit is written both to this dimension's map and
                // to the global union.
                for (HolderSet<PlacedFeature> step :
                        generator.getBiomeGenerationSettings(holder).features()) {
                    for (Holder<PlacedFeature> feature : step) {
                        ResourceLocation pfId = feature.unwrapKey().map(k -> k.location())
                                .orElseGet(() -> featureRegistry.getKey(feature.value()));
                        if (pfId != null) {
                            dimensionFeatures.computeIfAbsent(pfId, k -> new HashSet<>()).add(biomeId);
                            placedFeatureToBiomes.computeIfAbsent(pfId, k -> new HashSet<>()).add(biomeId);
                        }
                    }
                }
            }
        }
        // For an id the registry does not hold, biomeRegistry.get gives null, so that BiomeInfo
        // carries no resolved value.
        List<BiomeInfo> inventory = membership.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(e -> new BiomeInfo(e.getKey(), e.getValue(), biomeRegistry.get(e.getKey())))
                .toList();
        return new BiomeFeatureIndex(placedFeatureToBiomes, perDim, inventory);
    }

    /** Biomes that reference the given placed feature (possibly empty). */
    public Set<ResourceLocation> biomesFor(ResourceLocation placedFeatureId) {
        // Returns an immutable copy so callers cannot alter the index; an unknown id yields an
        // empty set.
        return Set.copyOf(placedFeatureToBiomes.getOrDefault(placedFeatureId, Set.of()));
    }

    /** All known biomes, sorted by id. */
    public List<BiomeInfo> inventory() {
        return inventory;
    }

    /**
     * Which dimensions generate this feature, and through which biomes of each.
     */
    public Map<ResourceKey<Level>, Set<ResourceLocation>> dimensionsFor(ResourceLocation placedFeature) {
        // Dimensions with no biome for the feature are left out. An empty map therefore means no
        // dimension generator references it, even if some biome's own settings do.
        Map<ResourceKey<Level>, Set<ResourceLocation>> result = new HashMap<>();
        byDimension.forEach((dim, dimensionFeatures) -> {
            Set<ResourceLocation> biomes = dimensionFeatures.get(placedFeature);
            if (biomes != null && !biomes.isEmpty()) {
                result.put(dim, Set.copyOf(biomes));
            }
        });
        return Map.copyOf(result);
    }
}
