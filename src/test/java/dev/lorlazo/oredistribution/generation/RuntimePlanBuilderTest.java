/*
 * Builds runtime plans from a scanned test world under each takeover mode and checks which source
 * features are suppressed, which profiles each dimension plans, and when the build throws. Every
 * test goes through build(), which wraps the mode and an optional overworld override into a loaded
 * config with the default safety budget and a fixed 32-byte salt. The three snapshots share the
 * scan's dimensions, ignored entries and biomes and differ only in their profiles and in the list
 * passed third to the snapshot, so each STRICT case fails on a different cause.
 */
package dev.lorlazo.oredistribution.generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorlazo.oredistribution.TestWorlds;
import dev.lorlazo.oredistribution.catalog.OreCatalogSnapshot;
import dev.lorlazo.oredistribution.catalog.OreProfile;
import dev.lorlazo.oredistribution.config.DimensionSettings;
import dev.lorlazo.oredistribution.config.GeneralSettings;
import dev.lorlazo.oredistribution.config.LoadedConfig;
import dev.lorlazo.oredistribution.config.SafetyBudget;
import dev.lorlazo.oredistribution.config.TakeoverMode;
import dev.lorlazo.oredistribution.generation.RuntimePlanBuilder.PlanBuildException;
import dev.lorlazo.oredistribution.random.SeedDerivationService;

import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class RuntimePlanBuilderTest {
    private static final ResourceLocation OVERWORLD = ResourceLocation.parse("minecraft:overworld");
    /**
     * The unmodified scan; its profile list is also what suppressed() iterates, so every map
     * compared there has one entry per scanned profile, including test/sub_ore.
     */
    private static final OreCatalogSnapshot ALL = TestWorlds.scan(TestWorlds.standard());
    /**
     * Same profiles as the scan but with the third list emptied, so STRICT no longer stops at
     * test:odd_ore and fails next on test/sub_ore instead.
     */
    private static final OreCatalogSnapshot NO_AMBIGUOUS = snapshot(ALL.profiles());
    /**
     * Also drops test/sub_ore, leaving only profiles STRICT accepts; the STRICT test expects
     * exactly two suppressed features from this snapshot.
     */
    private static final OreCatalogSnapshot SUPPORTED = snapshot(ALL.profiles().stream()
            .filter(p -> !p.profileId().equals("test/sub_ore")).toList());

    private static OreCatalogSnapshot snapshot(List<OreProfile> profiles) {
        return new OreCatalogSnapshot(profiles, ALL.dimensions(), List.of(), ALL.ignored(), ALL.biomes());
    }

    /**
     * The varargs let a caller omit the override; only the first settings object is used, keyed to
     * the overworld, and an empty call gives an empty per-dimension map.
     */
    private static RuntimeGenerationPlan build(OreCatalogSnapshot snapshot, TakeoverMode mode, DimensionSettings... overworld) {
        GeneralSettings general = new GeneralSettings(mode, true, true, true, true, 1, 1, 1, 1, SafetyBudget.defaults());
        return new RuntimePlanBuilder().build(snapshot, new LoadedConfig(general,
                overworld.length == 0 ? Map.of() : Map.of(OVERWORLD, overworld[0]), Map.of(), "", List.of()),
                new SeedDerivationService(new byte[32]));
    }

    /**
     * Collecting into one map lets a single equality check every profile at once; Collectors.toMap
     * would throw if two profiles shared an id.
     */
    private static Map<String, Boolean> suppressed(RuntimeGenerationPlan plan) {
        return ALL.profiles().stream().collect(Collectors.toMap(OreProfile::profileId,
                p -> plan.suppression().isSuppressed(p.sourcePlacedFeature())));
    }

    // Guards SAFE: unsupported profiles keep native generation with a warning; supported ones are suppressed and planned.
    @Test
    void safeControlsOnlySupportedProfiles() {
        RuntimeGenerationPlan plan = build(ALL, TakeoverMode.SAFE);
        // SAFE leaves test/sub_ore unsuppressed, so its native generation keeps running, while
        // both supported profiles are taken over.
        assertEquals(Map.of("minecraft/ore_iron", true, "mekanism/ore_tin", true, "test/sub_ore", false), suppressed(plan));
        // The warning is matched by its leading profile id; the whole diagnostics list becomes the
        // failure message.
        assertTrue(plan.diagnostics().stream().anyMatch(d -> d.startsWith("test/sub_ore")), plan.diagnostics().toString());
        // List equality makes the order part of the check: mekanism/ore_tin must come before
        // minecraft/ore_iron in the overworld plan.
        assertEquals(List.of("mekanism/ore_tin", "minecraft/ore_iron"), plan.dimensionPlans().get(OVERWORLD).profiles().stream()
                .map(p -> p.profile().profileId()).toList());
    }

    // Guards STRICT: an AMBIGUOUS candidate or an unsupported profile aborts; a fully supported catalog builds.
    @Test
    void strictAbortsOnAmbiguousOrUnsupported() {
        // Each snapshot stops at a different point: the full scan names the candidate
        // test:odd_ore, the snapshot without that list names test/sub_ore, and the supported-only
        // snapshot builds with two suppressed features.
        assertTrue(assertThrows(PlanBuildException.class, () -> build(ALL, TakeoverMode.STRICT)).getMessage().contains("test:odd_ore"));
        assertTrue(assertThrows(PlanBuildException.class, () -> build(NO_AMBIGUOUS, TakeoverMode.STRICT)).getMessage().contains("test/sub_ore"));
        assertEquals(2, build(SUPPORTED, TakeoverMode.STRICT).suppression().size());
    }

    // Guards OFF: no dimension plans and nothing suppressed.
    @Test
    void offTakesNothingOver() {
        // With OFF the plan has no dimension entries at all, so no dimension is generated by the
        // mod.
        RuntimeGenerationPlan plan = build(ALL, TakeoverMode.OFF);
        assertTrue(plan.dimensionPlans().isEmpty());
        assertEquals(0, plan.suppression().size());
    }

    // Guards that Y overrides with an empty intersection abort the build in SAFE and STRICT.
    @Test
    void emptyHeightIntersectionAborts() {
        // The override puts the minimum at 100 above the maximum of 50, so its intersection with
        // the dimension's height range is empty; the exception message must name the dimension.
        DimensionSettings inverted = new DimensionSettings(true, 1, 1, 1, 1, true, OptionalInt.of(100), OptionalInt.of(50));
        for (TakeoverMode mode : List.of(TakeoverMode.SAFE, TakeoverMode.STRICT)) {
            assertTrue(assertThrows(PlanBuildException.class, () -> build(SUPPORTED, mode, inverted))
                    .getMessage().contains("minecraft:overworld"), mode.name());
        }
    }
}
