package dev.lorlazo.oredistribution.catalog;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * A dimension discovered from the server's {@code LevelStem} registry, fixing
 * its vertical bounds and the biomes available inside it.
 *
 * @param levelKey the dimension's registry key
 * @param minY     lowest generatable block Y for this dimension
 * @param maxY     highest generatable block Y (inclusive)
 * @param biomes   biome ids the dimension's biome source can produce
 */
public record DimensionInfo(
        ResourceKey<Level> levelKey,
        int minY,
        int maxY,
        Set<ResourceLocation> biomes) {

    public DimensionInfo {
        biomes = Set.copyOf(biomes);
    }

    /** The dimension's registry location. */
    public ResourceLocation id() {
        return levelKey.location();
    }

    /** Numeric anchor derived from the dimension id. */
    public int stableId() {
        // The String hash is stable for a given id across runs. Different ids can share a hash, so
        // the value is not unique.
        return id().toString().hashCode();
    }
}
