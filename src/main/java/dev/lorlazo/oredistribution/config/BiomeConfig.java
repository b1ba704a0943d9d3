/*
 * Immutable result of loading biomes.toml, where lookups fall back to neutral settings whenever
 * overrides are off or a biome has no entry.
 */
package dev.lorlazo.oredistribution.config;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public record BiomeConfig(
        boolean enabled,
        boolean autoAddEntries,
        Map<ResourceLocation, BiomeSettings> biomes
) {
    public BiomeConfig {
        // Copies the map, so later changes to the loader's map cannot leak in.
        biomes = Map.copyOf(biomes);
    }

    public static BiomeConfig empty() {
        return new BiomeConfig(true, true, Map.of());
    }

    public BiomeSettings biome(ResourceLocation id) {
        return enabled ? this.biomes.getOrDefault(id, BiomeSettings.NEUTRAL) : BiomeSettings.NEUTRAL;
    }
}
