/*
 * Bundles what a chunk generation call needs: the general settings, seed derivation, the set of
 * suppressed source features, and the per-dimension plans, along with the diagnostics gathered
 * while building. The plan map and diagnostics list are copied at construction and cannot be
 * modified afterwards.
 */
package dev.lorlazo.oredistribution.generation;

import dev.lorlazo.oredistribution.config.GeneralSettings;
import dev.lorlazo.oredistribution.random.SeedDerivationService;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Immutable runtime plan compiled from a loaded config and a catalog
 * snapshot.
 */
public final class RuntimeGenerationPlan {

    private final GeneralSettings general;
    private final SeedDerivationService seeds;
    private final OreSuppressionRegistry suppression;
    /**
     * Keyed by ResourceLocation rather than ResourceKey, so every lookup goes through
     * dimension.location().
     */
    private final Map<ResourceLocation, DimensionPlan> dimensionPlans;
    private final List<String> diagnostics;

    public RuntimeGenerationPlan(GeneralSettings general, SeedDerivationService seeds,
            OreSuppressionRegistry suppression, Map<ResourceLocation, DimensionPlan> dimensionPlans) {
        // Builds a plan with no diagnostics.
        this(general, seeds, suppression, dimensionPlans, List.of());
    }

    public RuntimeGenerationPlan(GeneralSettings general, SeedDerivationService seeds,
            OreSuppressionRegistry suppression, Map<ResourceLocation, DimensionPlan> dimensionPlans,
            List<String> diagnostics) {
        this.general = general;
        this.seeds = seeds;
        this.suppression = suppression;
        this.dimensionPlans = Map.copyOf(dimensionPlans);
        this.diagnostics = List.copyOf(diagnostics);
    }

    public List<String> diagnostics() {
        return diagnostics;
    }

    public GeneralSettings general() {
        return general;
    }

    public SeedDerivationService seeds() {
        return seeds;
    }

    public OreSuppressionRegistry suppression() {
        return suppression;
    }

    /**
     * Returns null for a dimension without a plan. isDimensionEnabled tests the same key, so the
     * two methods always agree.
     */
    public DimensionPlan dimensionPlan(ResourceKey<Level> dimension) {
        return dimensionPlans.get(dimension.location());
    }

    public boolean isDimensionEnabled(ResourceKey<Level> dimension) {
        return dimensionPlans.containsKey(dimension.location());
    }

    public Map<ResourceLocation, DimensionPlan> dimensionPlans() {
        return dimensionPlans;
    }
}
