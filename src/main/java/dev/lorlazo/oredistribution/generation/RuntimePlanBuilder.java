/*
 * Compiles the config and catalog into the runtime plan in a fixed order. First, a STRICT
 * preflight fails on ambiguous unresolved candidates. Next, each profile is checked for safety and
 * resolved; unsafe or failing profiles keep native generation, and under STRICT that is fatal.
 * Then, unless takeover is OFF, each enabled dimension gets a clamped height range and the sorted
 * profiles whose biome rules apply, and any profile whose biome rules throw is removed from all
 * dimension plans. Finally, the source features of resolved, non-failed profiles go into the
 * suppression registry, and warnings are logged and kept as diagnostics.
 */
package dev.lorlazo.oredistribution.generation;

import com.mojang.logging.LogUtils;

import dev.lorlazo.oredistribution.catalog.DetectionConfidence;
import dev.lorlazo.oredistribution.catalog.DimensionInfo;
import dev.lorlazo.oredistribution.catalog.OreCatalogSnapshot;
import dev.lorlazo.oredistribution.catalog.OreProfile;
import dev.lorlazo.oredistribution.config.DimensionSettings;
import dev.lorlazo.oredistribution.config.GeneralSettings;
import dev.lorlazo.oredistribution.config.GenerationStrategy;
import dev.lorlazo.oredistribution.config.LoadedConfig;
import dev.lorlazo.oredistribution.config.OreSettings;
import dev.lorlazo.oredistribution.config.TakeoverMode;
import dev.lorlazo.oredistribution.random.SeedDerivationService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * Compiles a runtime plan from a catalog snapshot and a loaded config.
 */
public final class RuntimePlanBuilder {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Thrown for STRICT-mode refusals and for an enabled dimension whose clamped height range is
     * empty.
     */
    public static final class PlanBuildException extends RuntimeException {
        public PlanBuildException(String message) {
            super(message);
        }
    }

    public RuntimeGenerationPlan build(OreCatalogSnapshot snapshot, LoadedConfig config, SeedDerivationService seeds) {
        GeneralSettings general = config.general();

        // STRICT preflight: ambiguous unresolved candidates block the plan.
        if (general.takeoverMode() == TakeoverMode.STRICT) {
            List<String> blocking = snapshot.unresolved().stream()
                    .filter(unresolved -> unresolved.confidence() == DetectionConfidence.AMBIGUOUS)
                    .map(unresolved -> unresolved.featureId() + " (" + unresolved.reason() + ")")
                    .toList();
            if (!blocking.isEmpty()) {
                throw new PlanBuildException("STRICT takeover: " + blocking.size()
                        + " ore candidate(s) could not be resolved and would risk duplicate or lost generation:\n  - "
                        + String.join("\n  - ", blocking)
                        + "\nRegister a compatibility adapter, add a manual mapping, or switch takeover_mode to SAFE.");
            }
        }

        // Resolve and validate every profile's custom references up front.
        Map<String, ResolvedProfile> resolvedByProfile = new HashMap<>();
        List<String> warnings = new ArrayList<>();
        List<String> unsupported = new ArrayList<>();
        for (OreProfile profile : snapshot.profiles()) {
            OreSettings settings = config.ore(profile.profileId());
            // A profile is safe only when it has HIGH confidence and suppression safety, plus, for
            // SOURCE_COMPAT, a guardable source replay. Target states that are air or carry a
            // block entity also make it unsafe.
            boolean safe = profile.confidence() == DetectionConfidence.HIGH
                    && profile.suppressionSafe()
                    && (settings.strategy() != GenerationStrategy.SOURCE_COMPAT
                            || SourceReplayFactory.canGuard(profile));
            if (profile.oreConfiguration() != null && profile.oreConfiguration().targetStates.stream()
                    .anyMatch(target -> target.state.isAir() || target.state.hasBlockEntity())) {
                safe = false;
            }
            if (!safe) {
                // Unsafe profiles keep their native generation.
                unsupported.add(profile.profileId()
                        + " lacks high-confidence suppression safety or guarded source replay; native generation retained");
                continue;
            }
            try {
                if (settings.strategy() == GenerationStrategy.SOURCE_COMPAT) {
                    SourceReplayFactory replay = new SourceReplayFactory(profile);
                    // Probe: when the base vein size is non-zero, scaling by 1.0 under the maximum
                    // standard vein size must return a replay copy. A null result means there is
                    // no guarded copy, and the catch below turns that into an unsupported entry.
                    if (replay.baseSize() > 0 && replay.scaled(1.0, general.budget().maxStandardVeinSize()) == null) {
                        throw new IllegalArgumentException("Adapter did not supply a guarded replay copy");
                    }
                }
                // Warnings from CUSTOM resolution go into the same shared list, so they appear in
                // the final diagnostics.
                resolvedByProfile.put(profile.profileId(), ResolvedProfile.resolve(profile, settings, warnings));
            } catch (RuntimeException failure) {
                // A profile that fails to resolve is treated as unsupported and keeps its native generation.
                unsupported.add(profile.profileId() + " source resolution failed (" + failure.getMessage()
                        + "); native generation retained");
            }
        }
        if (!unsupported.isEmpty() && general.takeoverMode() == TakeoverMode.STRICT) {
            // STRICT requires every source to be controllable.
            throw new PlanBuildException("STRICT takeover cannot safely control these sources:\n  - "
                    + String.join("\n  - ", unsupported));
        }
        // Unsupported entries are added after the resolution warnings, so outside STRICT they end
        // up in the logged diagnostics.
        warnings.addAll(unsupported);

        Map<ResourceLocation, DimensionPlan> dimensionPlans = new HashMap<>();
        Set<String> failedProfiles = new HashSet<>();
        // With takeover OFF no dimension plans are built, so the map stays empty and nothing is
        // suppressed below.
        if (general.takeoverMode() != TakeoverMode.OFF) {
            for (DimensionInfo dimension : snapshot.dimensions()) {
                DimensionSettings dimensionSettings = config.dimension(dimension.id());
                if (!dimensionSettings.enabled()) {
                    continue;
                }
                // Overrides can only narrow the dimension's range. Example: a dimension of
                // -64..320 with overrides -100 and 256 gives minY = max(-100, -64) = -64 and maxY
                // = min(256, 320) = 256.
                int minY = Math.max(dimensionSettings.minYOverride().orElse(dimension.minY()), dimension.minY());
                int maxY = Math.min(dimensionSettings.maxYOverride().orElse(dimension.maxY()), dimension.maxY());
                if (minY > maxY) {
                    throw new PlanBuildException("Invalid generation height intersection for " + dimension.id()
                            + ": " + minY + ".." + maxY);
                }
                List<ResolvedProfile> profiles = new ArrayList<>();
                Map<String, BiomeGenerationRules> biomeRules = new HashMap<>();
                // This profile-less base plan gives BiomeGenerationRules the dimension info,
                // settings and clamped range before the real plan exists.
                DimensionPlan dimensionBase = new DimensionPlan(dimension, dimensionSettings, List.of(), minY, maxY);
                // Sorting by profile id gives each dimension's profile list a stable order that
                // does not depend on HashMap iteration.
                for (ResolvedProfile profile : resolvedByProfile.values().stream()
                        .sorted(Comparator.comparing(item -> item.profile().profileId())).toList()) {
                    // Skips profiles disabled in settings and profiles whose biome rules already
                    // failed in an earlier dimension.
                    if (!profile.settings().enabled() || failedProfiles.contains(profile.profile().profileId())) {
                        continue;
                    }
                    BiomeGenerationRules rules;
                    try {
                        rules = BiomeGenerationRules.resolve(profile, dimensionBase, config, warnings, snapshot.biomes());
                    } catch (RuntimeException failure) {
                        // A profile whose biome rules fail is dropped from every dimension plan
                        // and left unsuppressed.
                        String message = profile.profile().profileId()
                                + " biome replay preparation failed: " + failure.getMessage();
                        if (general.takeoverMode() == TakeoverMode.STRICT) {
                            throw new PlanBuildException(message);
                        }
                        warnings.add(message + "; native generation retained in every dimension");
                        failedProfiles.add(profile.profile().profileId());
                        continue;
                    }
                    // A profile whose rules do not apply is left out of this dimension but stays
                    // resolved, so its source feature is still suppressed below.
                    if (rules.applicable()) {
                        profiles.add(profile);
                        biomeRules.put(profile.profile().profileId(), rules);
                    }
                }
                dimensionPlans.put(dimension.id(),
                        new DimensionPlan(dimension, dimensionSettings, profiles, minY, maxY, biomeRules));
            }
        }
        // A profile can fail in a later dimension after it was added to earlier ones, so
        // afterwards the failed ids are removed from every plan's profiles and biome rules.
        if (!failedProfiles.isEmpty()) {
            dimensionPlans.replaceAll((id, plan) -> new DimensionPlan(plan.info(), plan.settings(),
                    plan.profiles().stream()
                            .filter(profile -> !failedProfiles.contains(profile.profile().profileId()))
                            .toList(),
                    plan.minY(), plan.maxY(), plan.biomeRules().entrySet().stream()
                    .filter(entry -> !failedProfiles.contains(entry.getKey()))
                            .collect(Collectors.toMap(Map.Entry::getKey,
                                    Map.Entry::getValue))));
        }

        // Suppress the source features of every resolved, non-failed profile unless takeover is OFF.
        OreSuppressionRegistry.Builder suppression = new OreSuppressionRegistry.Builder();
        if (general.takeoverMode() != TakeoverMode.OFF) {
            // This includes disabled profiles and profiles with no applicable biome rules in any
            // dimension, as long as they resolved and did not fail.
            for (ResolvedProfile profile : resolvedByProfile.values()) {
                if (!failedProfiles.contains(profile.profile().profileId())) {
                    suppression.add(profile.profile().sourcePlacedFeature());
                }
            }
        }

        warnings.forEach(warning -> LOGGER.warn("[oredistribution] plan: {}", warning));
        // build() is called twice here. Each call makes its own immutable copy of the same set, so
        // the logged count matches the registry that is returned.
        LOGGER.info("[oredistribution] plan built: mode={}, {} suppressed source features, {} enabled dimension plans",
                general.takeoverMode(), suppression.build().size(), dimensionPlans.size());
        return new RuntimeGenerationPlan(general, seeds, suppression.build(), dimensionPlans, warnings);
    }
}
