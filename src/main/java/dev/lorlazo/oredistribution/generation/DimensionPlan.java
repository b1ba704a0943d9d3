/*
 * Holds one dimension's compiled plan: its profiles, the clamped minY..maxY generation range, and
 * biome rules looked up by profile id.
 */
package dev.lorlazo.oredistribution.generation;

import dev.lorlazo.oredistribution.catalog.DimensionInfo;
import dev.lorlazo.oredistribution.config.DimensionSettings;

import java.util.List;
import java.util.Map;

/**
 * Compiled per-dimension plan: the applicable profiles, the generation height
 * range and the biome rules keyed by profile id.
 */
public record DimensionPlan(
        DimensionInfo info,
        DimensionSettings settings,
        List<ResolvedProfile> profiles,
        int minY,
        int maxY,
        Map<String, BiomeGenerationRules> biomeRules) {

    /**
     * The copies make the record immutable. List.copyOf and Map.copyOf reject null elements, keys
     * and values.
     */
    public DimensionPlan {
        profiles = List.copyOf(profiles);
        biomeRules = Map.copyOf(biomeRules);
    }

    /**
     * Builds a plan with no biome rules, so rules(...) returns null for every profile.
     */
    public DimensionPlan(DimensionInfo info, DimensionSettings settings, List<ResolvedProfile> profiles, int minY, int maxY) {
        this(info, settings, profiles, minY, maxY, Map.of());
    }

    public BiomeGenerationRules rules(ResolvedProfile profile) {
        return biomeRules.get(profile.profile().profileId());
    }

    public int stableId() {
        return info.stableId();
    }
}
