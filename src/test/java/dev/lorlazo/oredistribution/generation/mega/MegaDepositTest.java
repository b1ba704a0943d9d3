/*
 * Runs the mega vein pass chunk by chunk on a freshly generated one-ore world and reads back where
 * iron ore ended up. world() builds the registry, scans it, builds a SAFE plan with a fixed salt
 * and publishes plan, snapshot and config to the runtime, which is cleared after each test.
 * generate() prepares every listed chunk and its eight neighbours, runs the pass once per chunk in
 * the given order, and scans the lower part of those chunks for iron. The tests compare layouts
 * across decoration orders, shapes and densities, and check the locate command's answer against
 * the generated blocks.
 */
package dev.lorlazo.oredistribution.generation.mega;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;

import dev.lorlazo.oredistribution.TestWorlds;
import dev.lorlazo.oredistribution.catalog.OreCatalogSnapshot;
import dev.lorlazo.oredistribution.command.OreDistributionCommand;
import dev.lorlazo.oredistribution.config.CustomOreSettings;
import dev.lorlazo.oredistribution.config.GeneralSettings;
import dev.lorlazo.oredistribution.config.GenerationStrategy;
import dev.lorlazo.oredistribution.config.LoadedConfig;
import dev.lorlazo.oredistribution.config.OreSettings;
import dev.lorlazo.oredistribution.config.SafetyBudget;
import dev.lorlazo.oredistribution.config.TakeoverMode;
import dev.lorlazo.oredistribution.generation.ChunkBudget;
import dev.lorlazo.oredistribution.generation.DimensionPlan;
import dev.lorlazo.oredistribution.generation.RuntimeGenerationPlan;
import dev.lorlazo.oredistribution.generation.RuntimePlanBuilder;
import dev.lorlazo.oredistribution.generation.StructureProtectionService;
import dev.lorlazo.oredistribution.random.GenerationDomain;
import dev.lorlazo.oredistribution.random.SeedDerivationService;
import dev.lorlazo.oredistribution.runtime.OreDistributionRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.placement.HeightRangePlacement;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Mega deposits built chunk by chunk, on a world with one ore (iron in stone, centred between y 10 and 40). */
class MegaDepositTest {
    private static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("minecraft:overworld"));
    private static final Block IRON = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("minecraft:iron_ore"));

    /**
     * Both are set by world(), so every test must call it, directly or through deposit(), before
     * generate() or aroundFirstDeposit().
     */
    private RuntimeGenerationPlan plan;
    private ChunkGenerator generator;

    /** Plans the world with these settings for its iron (defaults when null) and publishes it. */
    private void world(OreSettings iron) {
        // The only placement is a height range between absolute y 10 and 40, which is where the
        // iron profile is centred.
        RegistryAccess access = TestWorlds.world(Map.of("minecraft:ore_iron", TestWorlds.ore(Feature.ORE, "iron_ore")), Map.of(),
                List.of(new HeightRangePlacement(new HeightProvider(false, new VerticalAnchor("absolute", 10), new VerticalAnchor("absolute", 40), 0))));
        // The generator comes from the overworld stem of the same registry that was scanned, so
        // terrain and plan describe one world.
        generator = access.registryOrThrow(Registries.LEVEL_STEM).get(OVERWORLD.location()).generator();
        OreCatalogSnapshot snapshot = TestWorlds.scan(access);
        // The iron override is keyed by the profile id minecraft/ore_iron and only present when
        // settings are passed; null leaves every ore at its defaults.
        LoadedConfig config = new LoadedConfig(new GeneralSettings(TakeoverMode.SAFE, false, true, true, false, 1, 1, 25, 1,
                SafetyBudget.defaults()), Map.of(), iron == null ? Map.of() : Map.of("minecraft/ore_iron", iron), "test", List.of());
        plan = new RuntimePlanBuilder().build(snapshot, config, new SeedDerivationService(new byte[32]));
        OreDistributionRuntime.publish(plan, snapshot, config);
    }

    @AfterEach
    void clear() {
        // Clearing the published runtime keeps one test's plan from being seen by the next.
        OreDistributionRuntime.clear();
    }

    @Test
    void depositIsTheSameWhicheverChunkIsDecoratedFirst() {
        world(null);
        List<ChunkPos> chunks = aroundFirstDeposit();
        Set<Long> forward = generate(chunks);
        List<ChunkPos> reversed = new ArrayList<>(chunks);
        java.util.Collections.reverse(reversed);
        // Without this, two empty sets would pass the equality trivially.
        assertFalse(forward.isEmpty());
        // A fresh level and chunk map per call means the reversed run starts from the same
        // untouched terrain, so any difference comes from the order alone.
        assertEquals(forward, generate(reversed));
    }

    @Test
    void shapeAndDensityFormTheDeposit() {
        int[] pipe = deposit(MegaShape.PIPE, 1.0);
        int[] layer = deposit(MegaShape.STRATIFORM, 1.0);
        // At full density the pipe's vertical span must be more than twice the layer's span.
        assertTrue(pipe[2] - pipe[1] > 2 * (layer[2] - layer[1]), pipe[1] + ".." + pipe[2] + " / " + layer[1] + ".." + layer[2]);
        int sparse = deposit(MegaShape.PIPE, 0.3)[0];
        // At density 0.3 the block count must land between 15% and 45% of the full-density pipe's
        // count.
        assertTrue(sparse > 0.15 * pipe[0] && sparse < 0.45 * pipe[0], sparse + " of " + pipe[0]);
    }

    /** Count, lowest and highest Y of the iron around the deposit of cell 0,0 with this shape and density. */
    private int[] deposit(MegaShape shape, double density) {
        // Each call rebuilds and republishes the world so that this shape and density apply to the
        // iron profile.
        world(new OreSettings(true, GenerationStrategy.SOURCE_COMPAT, 1, 1, true, 1, 1, shape, density, 1, 1, CustomOreSettings.defaults()));
        Set<Long> iron = generate(aroundFirstDeposit());
        // With no iron found, both the lowest and highest Y fall back to 0.
        return new int[]{iron.size(), iron.stream().mapToInt(p -> BlockPos.of(p).getY()).min().orElse(0),
                iron.stream().mapToInt(p -> BlockPos.of(p).getY()).max().orElse(0)};
    }

    private List<ChunkPos> aroundFirstDeposit() {
        DimensionPlan dimension = plan.dimensionPlan(OVERWORLD);
        // Recomputes the anchor for cell 0,0 of the first planned profile from the same seed
        // derivation, so the test needs no search for the deposit.
        MegaVeinGenerator.DepositAnchor centre = MegaVeinGenerator.anchorFor(plan.seeds().positioned(GenerationDomain.MEGA_ANCHOR,
                dimension.stableId(), dimension.profiles().get(0).stableId(), 0, 0, 0L), 0, 0, 1.0);
        // A radius of 2 gives a 5 by 5 chunk square around the centre.
        return around(centre.centerX(), centre.centerZ(), 2);
    }

    @Test
    void locatedCentreHasADepositAroundIt() throws Exception {
        world(null);
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        // A fresh dispatcher holds only this mod's commands.
        OreDistributionCommand.register(dispatcher);
        List<String> feedback = new ArrayList<>();
        dispatcher.execute("oredistribution locate minecraft/ore_iron",
                new CommandSourceStack(new ServerLevel(OVERWORLD), new Vec3(900, 64, -700), 4, feedback::add));
        // Takes the first x, z pair in the joined feedback; the optional minus sign covers
        // negative coordinates.
        Matcher centre = Pattern.compile("x=(-?\\d+), z=(-?\\d+)").matcher(String.join("\n", feedback));
        assertTrue(centre.find(), feedback.toString());
        int x = Integer.parseInt(centre.group(1));
        int z = Integer.parseInt(centre.group(2));
        // Passes when any iron lies within 16 blocks of the reported centre on both axes, inside a
        // 3 by 3 chunk square around it.
        assertTrue(generate(around(x, z, 1)).stream().map(BlockPos::of)
                .anyMatch(pos -> Math.abs(pos.getX() - x) <= 16 && Math.abs(pos.getZ() - z) <= 16));
    }

    private static List<ChunkPos> around(int x, int z, int radius) {
        List<ChunkPos> chunks = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            // Shifting right by 4 floor-divides a block coordinate into its chunk, negatives
            // included: x = -1 gives chunk -1 and x = 17 gives chunk 1.
            for (int dz = -radius; dz <= radius; dz++) chunks.add(new ChunkPos((x >> 4) + dx, (z >> 4) + dz));
        }
        return chunks;
    }

    /** Runs the mega pass on each chunk in order, as the chunk's decoration would; returns where iron now is. */
    private Set<Long> generate(List<ChunkPos> order) {
        ServerLevel level = new ServerLevel(OVERWORLD);
        Map<Long, ChunkAccess> chunks = new HashMap<>();
        for (ChunkPos pos : order) {
            // The eight neighbours are prepared too, so the region built around each chunk has
            // terrain on every side.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // computeIfAbsent creates each chunk once; a neighbour shared by two listed
                    // chunks keeps any blocks already written into it.
                    chunks.computeIfAbsent(ChunkPos.asLong(pos.x + dx, pos.z + dz), key -> {
                        ChunkAccess chunk = new ProtoChunk(new ChunkPos(key), -64, 384);
                        generator.fillTerrain(chunk, -64, 384);
                        // Terrain is filled and the chunk marked CARVERS, the status before
                        // features, as the pass expects.
                        chunk.setStatus(ChunkStatus.CARVERS);
                        return chunk;
                    });
                }
            }
        }
        Set<Long> iron = new HashSet<>();
        for (ChunkPos pos : order) {
            WorldGenRegion region = new WorldGenRegion(level, 0, generator, pos, chunks, -64, 384);
            ChunkAccess chunk = chunks.get(pos.toLong());
            // A new chunk budget per chunk makes the budget limits apply to each chunk separately;
            // structure protection is switched off.
            new MegaVeinGenerator().generate(region, generator, chunk, plan.dimensionPlan(OVERWORLD), plan,
                    new WorldGenerationContext(generator, region), StructureProtectionService.disabled(), new ChunkBudget(plan.general().budget()));
            // Marking the chunk FEATURES after its pass records it as decorated before the next
            // chunk runs.
            chunk.setStatus(ChunkStatus.FEATURES);
        }
        for (ChunkPos pos : order) {
            // The index packs x into bits 0 to 3, z into bits 4 to 7 and y above them, so only y 0
            // to 63 is read; for example i = 300 gives x 12, z 2, y 1.
            for (int i = 0; i < 16 * 16 * 64; i++) {
                BlockPos block = new BlockPos(pos.getMinBlockX() + (i & 15), i >> 8, pos.getMinBlockZ() + ((i >> 4) & 15));
                // Packed longs make positions compare by value, so two runs can be compared as
                // sets.
                if (chunks.get(pos.toLong()).getBlockState(block).is(IRON)) iron.add(block.asLong());
            }
        }
        return iron;
    }
}
