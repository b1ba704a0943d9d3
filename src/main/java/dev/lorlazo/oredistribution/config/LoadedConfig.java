/*
 * Bundles one parsed configuration: general settings, per-dimension and per-profile settings, a
 * fingerprint string, load warnings and the biome config. Its lookups fall back to defaults for
 * unknown keys.
 */
package dev.lorlazo.oredistribution.config;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public record LoadedConfig(
        GeneralSettings general,
        Map<ResourceLocation, DimensionSettings> dimensions,
        Map<String, OreSettings> ores,
        String fingerprint,
        List<String> warnings,
        BiomeConfig biomeConfig
) {
    public LoadedConfig {
        // Copies into unmodifiable collections; Map.copyOf and List.copyOf throw on null keys,
        // values or elements, so callers must not pass nulls.
        dimensions = Map.copyOf(dimensions);
        ores = Map.copyOf(ores);
        warnings = List.copyOf(warnings);
    }

    public LoadedConfig(GeneralSettings general,
                        Map<ResourceLocation, DimensionSettings> dimensions,
                        Map<String, OreSettings> ores,
                        String fingerprint,
                        List<String> warnings) {
        // Five-argument form that supplies an empty biome config.
        this(general, dimensions, ores, fingerprint, warnings, BiomeConfig.empty());
    }

    public DimensionSettings dimension(ResourceLocation id) {
        // The default is built on every call, even when the id is present.
        return dimensions.getOrDefault(id, DimensionSettings.defaultsFor(id.toString()));
    }

    public OreSettings ore(String profileId) {
        return ores.getOrDefault(profileId, OreSettings.defaults());
    }
}
