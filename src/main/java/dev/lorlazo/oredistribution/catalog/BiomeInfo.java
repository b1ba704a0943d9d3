package dev.lorlazo.oredistribution.catalog;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/**
 * A biome in the inventory: its id, the dimensions it belongs to, and
 * (when resolved against the live registry) the {@link Biome} itself.
 *
 * @param id         biome id
 * @param dimensions dimensions whose biome source includes this biome
 * @param value      the resolved biome, or null when only ids are known
 */
public record BiomeInfo(ResourceLocation id, Set<ResourceLocation> dimensions, Biome value) {
    /**
     * Copies the set so later changes to the caller's set do not reach the record. Set.copyOf
     * throws on a null set or null elements.
     */
    public BiomeInfo {
        dimensions = Set.copyOf(dimensions);
    }

    /** Id-only biome with no resolved value. */
    public BiomeInfo(ResourceLocation id, Set<ResourceLocation> dimensions) {
        this(id, dimensions, null);
    }
}
