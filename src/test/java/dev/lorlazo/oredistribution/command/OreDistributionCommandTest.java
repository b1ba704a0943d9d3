/*
 * Drives OreDistributionCommand through a Brigadier dispatcher against a hand-built runtime.
 * publish() puts a catalog snapshot, a config and a one-dimension generation plan into
 * OreDistributionRuntime. run() executes a command line as a source in a chosen dimension at a
 * chosen x and z. Each source appends its messages to output, with failures prefixed "error: ", so
 * tests compare exact text. The runtime is shared static state, so clearRuntime empties it after
 * every test.
 */
package dev.lorlazo.oredistribution.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.lorlazo.oredistribution.catalog.BiomeInfo;
import dev.lorlazo.oredistribution.catalog.DetectionConfidence;
import dev.lorlazo.oredistribution.catalog.DimensionInfo;
import dev.lorlazo.oredistribution.catalog.OreCatalogSnapshot;
import dev.lorlazo.oredistribution.catalog.OreProfile;
import dev.lorlazo.oredistribution.catalog.SourcePlacement;
import dev.lorlazo.oredistribution.config.DimensionSettings;
import dev.lorlazo.oredistribution.config.GeneralSettings;
import dev.lorlazo.oredistribution.config.LoadedConfig;
import dev.lorlazo.oredistribution.config.OreSettings;
import dev.lorlazo.oredistribution.generation.BiomeGenerationRules;
import dev.lorlazo.oredistribution.generation.DimensionPlan;
import dev.lorlazo.oredistribution.generation.OreSuppressionRegistry;
import dev.lorlazo.oredistribution.generation.ResolvedProfile;
import dev.lorlazo.oredistribution.generation.RuntimeGenerationPlan;
import dev.lorlazo.oredistribution.generation.mega.MegaVeinGenerator;
import dev.lorlazo.oredistribution.random.GenerationDomain;
import dev.lorlazo.oredistribution.random.SeedDerivationService;
import dev.lorlazo.oredistribution.runtime.OreDistributionRuntime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockMatchTest;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OreDistributionCommandTest {
    private static final ResourceLocation PLAINS = ResourceLocation.parse("minecraft:plains");
    private static final ResourceKey<Level> OVERWORLD = dimension("minecraft:overworld");
    /**
     * The slash in this id checks that the greedy profile argument takes the whole id.
     */
    private static final String IRON = "minecraft/ore_iron_middle";

    /**
     * Registered in the constructor. JUnit builds a new instance per test, so each test gets its
     * own dispatcher and output list.
     */
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<String> output = new ArrayList<>();
    /**
     * Set by publish and kept so locateFailures can republish the same objects in a different
     * combination.
     */
    private RuntimeGenerationPlan plan;
    private OreCatalogSnapshot snapshot;
    private LoadedConfig config;

    OreDistributionCommandTest() {
        OreDistributionCommand.register(dispatcher);
    }

    @AfterEach
    void clearRuntime() {
        // Without this, a plan published by one test would leak into the next test's status or
        // locate.
        OreDistributionRuntime.clear();
    }

    @Test
    void statusNeedsPermissionAndPublishedState() throws CommandSyntaxException {
        // At permission level 0 the requires check hides the command, so the dispatcher throws and
        // nothing reaches output.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("oredistribution status",
                new CommandSourceStack(new ServerLevel(OVERWORLD), new Vec3(0, 0, 0), 0, output::add)));
        // At level 2 with nothing published, status returns 0 and sends only the failure line.
        assertEquals(0, run("oredistribution status", OVERWORLD, 0, 0));
        assertEquals(List.of("error: [oredistribution] nothing published: the server has not started, or its start failed"),
                output);
    }

    @Test
    void statusReportsPublishedRuntime() throws CommandSyntaxException {
        publish();
        // Expected counts follow publish: three catalogued profiles, one dimension, one suppressed
        // source feature, fingerprint fp-1 and the single warning "w".
        assertEquals(1, run("oredistribution status", OVERWORLD, 0, 0));
        assertEquals(List.of("Ore Distribution ACTIVE, takeover mode SAFE\n"
                + "catalog: 1 dimensions, 3 profiles, 0 unresolved, 0 ignored\n"
                + "plan: 1 enabled dimension plans, 1 suppressed source features\n"
                + "config: fingerprint fp-1, 1 warnings"), output);
    }

    @Test
    void locateFailures() throws CommandSyntaxException {
        publish();
        // Snapshot and config stay published, but the expected first message shows no plan is
        // active afterwards.
        OreDistributionRuntime.publishSessionOnly(snapshot, config);
        run("oredistribution locate " + IRON, OVERWORLD, 0, 0);
        // Restores the plan so the remaining failures come from the later checks in locate.
        OreDistributionRuntime.publish(plan, snapshot, config);
        // Only the overworld has a dimension plan.
        run("oredistribution locate " + IRON, dimension("minecraft:the_end"), 0, 0);
        // Absent from the snapshot too, so the message says unknown rather than unplanned.
        run("oredistribution locate minecraft/ore_nope", OVERWORLD, 0, 0);
        // Catalogued in the snapshot but not resolved into the overworld plan.
        run("oredistribution locate minecraft/ore_unplanned", OVERWORLD, 0, 0);
        // Planned in the overworld but built with no ore configuration, and locate refuses it with
        // the mega-off message.
        assertEquals(0, run("oredistribution locate minecraft/ore_bare", OVERWORLD, 0, 0));
        assertEquals(List.of("error: [oredistribution] no active generation plan",
                "error: [oredistribution] dimension minecraft:the_end is not planned",
                "error: [oredistribution] unknown profile minecraft/ore_nope",
                "error: [oredistribution] profile minecraft/ore_unplanned is not planned in minecraft:overworld",
                "error: [oredistribution] mega generation is off for minecraft/ore_bare in minecraft:overworld"),
                output);
    }

    @Test
    void locateFindsNearestAnchoredCentre() throws CommandSyntaxException {
        publish();
        // From here (cell -16, -13) the nearest centre lies one ring beyond the first ring that
        // holds a centre, so stopping at the first hit gives the wrong one.
        double x = -1999.5, z = -1551.5;
        assertEquals(1, run("oredistribution locate " + IRON, OVERWORLD, x, z));
        // Every cell within 12 of the source's cell, scanned without rings or early stop.
        DimensionPlan dimPlan = plan.dimensionPlan(OVERWORLD);
        // Index 0 is iron, because publish resolves iron first.
        ResolvedProfile rp = dimPlan.profiles().get(0);
        // Matches locate's frequency while the product stays at or below 1, the cap locate
        // applies.
        double frequency = MegaVeinGenerator.BASE_DEPOSITS_PER_CELL * dimPlan.rules(rp).maxMegaFrequency();
        MegaVeinGenerator.DepositAnchor nearest = null;
        for (int cx = -16 - 12; cx <= -16 + 12; cx++) {
            for (int cz = -13 - 12; cz <= -13 + 12; cz++) {
                // Same seed inputs locate uses: the anchor domain, the dimension and profile
                // stable ids, the cell coordinates and 0.
                MegaVeinGenerator.DepositAnchor a = MegaVeinGenerator.anchorFor(plan.seeds().positioned(
                        GenerationDomain.MEGA_ANCHOR, dimPlan.stableId(), rp.stableId(), cx, cz, 0L), cx, cz, frequency);
                // Euclidean distance orders anchors the same way as locate's squared distance.
                if (a != null && (nearest == null || Math.hypot(a.centerX() - x, a.centerZ() - z)
                        < Math.hypot(nearest.centerX() - x, nearest.centerZ() - z))) {
                    nearest = a;
                }
            }
        }
        assertNotNull(nearest);
        // The distance is rounded from the true Euclidean distance, as locate rounds the square
        // root of its squared distance.
        assertEquals("nearest " + IRON + " deposit centre in minecraft:overworld: x=" + nearest.centerX()
                + ", z=" + nearest.centerZ() + " (" + Math.round(Math.hypot(nearest.centerX() - x, nearest.centerZ() - z))
                + " blocks away)", output.get(0));
    }

    private int run(String line, ResourceKey<Level> dimension, double x, double z) throws CommandSyntaxException {
        // Permission level 2 meets the command's requirement. y is fixed at 0 because locate uses
        // only x and z.
        return dispatcher.execute(line, new CommandSourceStack(new ServerLevel(dimension), new Vec3(x, 0, z), 2, output::add));
    }

    /**
     * One overworld plan holding an iron profile and an output-less one; a third profile is
     * catalogued but planned nowhere.
     */
    private void publish() {
        // Overworld spanning -64 to 319 with plains as its only biome.
        DimensionInfo info = new DimensionInfo(OVERWORLD, -64, 319, Set.of(PLAINS));
        // Iron's single target replaces stone with deepslate, vein size 9.
        OreProfile iron = profile(IRON, new OreConfiguration(List.of(OreConfiguration.target(
                new BlockMatchTest(Blocks.STONE), Blocks.DEEPSLATE.defaultBlockState())), 9, 0f));
        // Built with no ore configuration, like ore_unplanned below.
        OreProfile bare = profile("minecraft/ore_bare", null);
        snapshot = new OreCatalogSnapshot(List.of(iron, bare, profile("minecraft/ore_unplanned", null)),
                List.of(info), List.of(), List.of(), List.of(new BiomeInfo(PLAINS, Set.of(OVERWORLD.location()))));
        // The fingerprint and one warning are what the status text reports.
        config = new LoadedConfig(GeneralSettings.defaults(), Map.of(), Map.of(), "fp-1", List.of("w"));
        DimensionSettings settings = DimensionSettings.defaultsFor("minecraft:overworld");
        // A profile-less plan used only as context when resolving each profile's biome rules.
        DimensionPlan base = new DimensionPlan(info, settings, List.of(), -64, 319);
        List<ResolvedProfile> resolved = List.of(ResolvedProfile.resolve(iron, OreSettings.defaults()),
                ResolvedProfile.resolve(bare, OreSettings.defaults()));
        // Rules are keyed by profile id. locate reads maxMegaFrequency through them.
        Map<String, BiomeGenerationRules> rules = Map.of(
                IRON, BiomeGenerationRules.resolve(resolved.get(0), base, config, new ArrayList<>(), snapshot.biomes()),
                "minecraft/ore_bare", BiomeGenerationRules.resolve(resolved.get(1), base, config, new ArrayList<>(), snapshot.biomes()));
        OreSuppressionRegistry.Builder suppression = new OreSuppressionRegistry.Builder();
        // One suppressed feature yields the "1 suppressed source features" in the status text.
        suppression.add(iron.sourcePlacedFeature());
        // The plan maps only the overworld, with both resolved profiles and their rules.
        plan = new RuntimeGenerationPlan(config.general(), new SeedDerivationService(new byte[32]), suppression.build(),
                Map.of(OVERWORLD.location(), new DimensionPlan(info, settings, resolved, -64, 319, rules)));
        OreDistributionRuntime.publish(plan, snapshot, config);
    }

    private static OreProfile profile(String id, OreConfiguration ore) {
        // Every slash becomes a colon, so minecraft/ore_iron_middle gives
        // minecraft:ore_iron_middle, used as both feature ids.
        ResourceLocation feature = ResourceLocation.parse(id.replace('/', ':'));
        return new OreProfile(id, feature, feature, "minecraft", DetectionConfidence.HIGH, "test",
                new PlacedFeature(null, List.of()), null, ore, SourcePlacement.unknown(), Set.of(PLAINS), Set.of(OVERWORLD));
    }

    private static ResourceKey<Level> dimension(String id) {
        // Builds a dimension key, such as minecraft:the_end, that has no plan.
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id));
    }
}
