/*
 * Places large ore deposits one chunk at a time so that a deposit spanning many chunks comes out
 * the same in each of them. Space is split into square cells of CELL_CHUNKS chunks. For each
 * enabled profile, generate scans the cells within reach and reads a seeded anchor stream per cell
 * to decide whether the cell has a deposit and where. It rechecks the biome rule at the center,
 * builds stamps with DepositShape and passes them to placeInChunk, which writes only blocks inside
 * this chunk. Every stream is keyed by dimension, profile, cell and domain, so neighbouring chunks
 * rebuild the same deposit on their own. The ChunkBudget is charged per profile, cell probe,
 * deposit and candidate position.
 */
package dev.lorlazo.oredistribution.generation.mega;

import dev.lorlazo.oredistribution.config.CustomOreSettings;
import dev.lorlazo.oredistribution.config.GeneralSettings;
import dev.lorlazo.oredistribution.config.GenerationStrategy;
import dev.lorlazo.oredistribution.config.OreSettings;
import dev.lorlazo.oredistribution.generation.BiomeGenerationRules;
import dev.lorlazo.oredistribution.generation.ChunkBudget;
import dev.lorlazo.oredistribution.generation.DimensionPlan;
import dev.lorlazo.oredistribution.generation.HostRock;
import dev.lorlazo.oredistribution.generation.ResolvedProfile;
import dev.lorlazo.oredistribution.generation.RuntimeGenerationPlan;
import dev.lorlazo.oredistribution.generation.ScopedOrePlacement;
import dev.lorlazo.oredistribution.generation.StructureProtectionService;
import dev.lorlazo.oredistribution.random.GenerationDomain;
import dev.lorlazo.oredistribution.random.SeedDerivationService;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;

/**
 * Sparse, large-scale ore deposits revealed chunk-locally.
 *
 * <p>A deterministic anchor per cell decides at most one deposit per profile; each chunk scans the
 * nearby cells whose deposits could reach it and places only the blocks inside its own bounds.
 */
public final class MegaVeinGenerator {

    /** Chunks along one side of a generation cell (cells are square). */
    public static final int CELL_CHUNKS = 8;
    /** Side length of a generation cell in blocks. */
    public static final int CELL_BLOCKS = CELL_CHUNKS * 16;
    /** Base expected deposits per profile per cell at a mega frequency of 1.0. */
    public static final double BASE_DEPOSITS_PER_CELL = 0.04;

    /** Largest base radius (blocks) a deposit can draw before size scaling. */
    public static final int MAX_BASE_RADIUS = 11;
    private static final int MAX_SCAN_RADIUS = 6;

    private static final int SET_BLOCK_FLAGS = 2;

    public void generate(WorldGenLevel level, ChunkGenerator generator, ChunkAccess chunk, DimensionPlan dimPlan,
                         RuntimeGenerationPlan plan, WorldGenerationContext heightContext,
                         StructureProtectionService structures, ChunkBudget budget) {
        GeneralSettings general = plan.general();
        SeedDerivationService seeds = plan.seeds();
        ChunkPos cp = chunk.getPos();
        int minX = cp.getMinBlockX(), minZ = cp.getMinBlockZ();
        // Inclusive block bounds of this chunk, used to clip every stamp.
        int maxX = minX + 15, maxZ = minZ + 15;
        int dimId = dimPlan.stableId();
        boolean protect = general.structureProtection() && dimPlan.settings().structureProtection();
        // floorDiv keeps negative chunks in the right cell: chunk -1 falls in cell -1, not cell 0.
        int chunkCellX = Math.floorDiv(cp.x, CELL_CHUNKS);
        int chunkCellZ = Math.floorDiv(cp.z, CELL_CHUNKS);
        // Shared across all profiles and deposits in this call; a position is skipped once any
        // deposit has set it here, so later deposits never overwrite earlier ones.
        LongOpenHashSet placed = new LongOpenHashSet();
        // Biome lookup for deposit centers, which may lie far outside this chunk.
        BiomeManager anchors = anchorBiomeManager(level, generator);

        for (ResolvedProfile rp : dimPlan.profiles()) {
            // A refused profile ends the whole chunk, not just this profile.
            if (!budget.nextProfile()) return;
            OreSettings s = rp.settings();
            if (!s.megaEnabled() || !rp.hasOutput()) continue;

            BiomeGenerationRules rules = dimPlan.rules(rp);
            // Per-cell chance using the highest mega frequency the rules report, capped at 1; for
            // example a frequency of 5 gives 0.2. The same roll is tested again below against the
            // frequency at the deposit center.
            double megaFreq = Math.min(1.0, BASE_DEPOSITS_PER_CELL * rules.maxMegaFrequency());
            if (megaFreq <= 0) continue;

            double sizeScale = rules.maxMegaSize();
            if (sizeScale <= 0) continue;

            double extent = rules.maxMegaExtent();
            // Only cells whose deposits could extend into this chunk need to be scanned.
            int scanRadius = (int) Math.ceil((extent + 16) / CELL_BLOCKS);
            int maxRadius = rules.megaRadiusLimit();
            int profId = rp.stableId();
            for (int dcx = -scanRadius; dcx <= scanRadius; dcx++) {
                for (int dcz = -scanRadius; dcz <= scanRadius; dcz++) {
                    int cellX = chunkCellX + dcx;
                    int cellZ = chunkCellZ + dcz;
                    if (!budget.nextMegaProbe()) return;
                    // The key holds the cell but not the chunk, so every chunk that probes this
                    // cell reads the same roll and center.
                    RandomSource anchor = seeds.positioned(
                            GenerationDomain.MEGA_ANCHOR, dimId, profId, cellX, cellZ, 0L);
                    // The roll, then X, then Z must be drawn in this order; anchorFor uses the
                    // same order, so both give the same center from the same stream.
                    double roll = anchor.nextDouble();
                    if (roll >= megaFreq) continue;
                    int centerX = cellX * CELL_BLOCKS + anchor.nextInt(CELL_BLOCKS);
                    int centerZ = cellZ * CELL_BLOCKS + anchor.nextInt(CELL_BLOCKS);
                    // Cheap bounding-square test that runs before the height and biome are
                    // sampled.
                    if (!couldReachChunk(centerX, centerZ, extent, minX, minZ, maxX, maxZ)) continue;
                    // The height is drawn from the anchor stream after X and Z. Integer.MIN_VALUE
                    // from an empty custom range falls below minY and is rejected by the next
                    // check.
                    int centerY = sampleCenterY(rp, dimPlan, anchor, heightContext);
                    if (centerY < dimPlan.minY() || centerY > dimPlan.maxY()) continue;

                    // Re-check the roll against the biome rule at the deposit center.
                    BiomeGenerationRules.Rule centerRule = rules.at(anchors.getBiome(new BlockPos(centerX, centerY, centerZ)));
                    if (!centerRule.megaAllowed()) continue;
                    // The same roll must also pass the center biome's own frequency, so a deposit
                    // exists only where both chances allow it.
                    if (roll >= Math.min(1.0, BASE_DEPOSITS_PER_CELL * centerRule.megaFrequency())) continue;
                    // From here on, this deposit's size comes from the center biome rather than
                    // from the maximum used for the scan.
                    sizeScale = centerRule.megaSize();

                    // The deposit draws its base radius from its own stream.
                    if (!budget.nextMegaDeposit()) return;
                    // Separate domains with salts 1, 2 and 3 keep the size, shape and composition
                    // draws independent of each other and of the anchor draws.
                    RandomSource sizeRand = seeds.positioned(
                            GenerationDomain.MEGA_SIZE, dimId, profId, cellX, cellZ, 1L);
                    // nextInt(6) gives 0 to 5, so the base radius is 6 to 11, and MAX_BASE_RADIUS
                    // is the top of that range.
                    int baseRadius = 6 + sizeRand.nextInt(6);
                    RandomSource shapeRand = seeds.positioned(
                            GenerationDomain.MEGA_SHAPE, dimId, profId, cellX, cellZ, 2L);
                    List<Stamp> stamps = DepositShape.build(s.megaShape(), shapeRand, centerX, centerY,
                            centerZ, sizeScale, s.megaThickness(), s.megaLength(),
                            general.budget().maxMegaBranches(), maxRadius, baseRadius);
                    // This seed drives both the density noise and the per-block reseeding of
                    // ruleRand in placeInChunk.
                    long noiseSeed = seeds.deriveSeed(GenerationDomain.MEGA_COMPOSITION, dimId, profId, cellX, cellZ, 3L);
                    RandomSource ruleRand = RandomSource.create(noiseSeed);
                    // The fallback output is chosen once per deposit.
                    BlockState fallbackState = rp.customOutputStates()
                            .get(ruleRand.nextInt(rp.customOutputStates().size()));
                    // try-with-resources closes the scope even when placeInChunk throws
                    // ChunkBudget.LimitReached; that exception then propagates out of generate.
                    try (ScopedOrePlacement scope = new ScopedOrePlacement(level, dimPlan, rules, structures, budget, null, true)) {
                        placeInChunk(level, stamps, rp, fallbackState, ruleRand, noiseSeed, s.megaDensity(), dimPlan, structures,
                                protect, budget, placed, minX, minZ, maxX, maxZ, scope);
                    }
                    if (budget.placementsExhausted()) return;
                }
            }
        }
    }

    /** Horizontal center of a cell's deposit. */
    public record DepositAnchor(int centerX, int centerZ) {}

    /** This cell's deposit center, or null when the cell has no deposit. */
    public static DepositAnchor anchorFor(RandomSource anchor, int cellX, int cellZ, double megaFrequency) {
        // A frequency at or below 0 always returns null, since nextDouble is never negative.
        if (anchor.nextDouble() >= megaFrequency) return null;
        return new DepositAnchor(cellX * CELL_BLOCKS + anchor.nextInt(CELL_BLOCKS),
                cellZ * CELL_BLOCKS + anchor.nextInt(CELL_BLOCKS));
    }

    /** Range bound: can this deposit's footprint reach the [minX..maxX] x [minZ..maxZ] chunk rect? */
    public static boolean couldReachChunk(int centerX, int centerZ, double extent,
                                          int minX, int minZ, int maxX, int maxZ) {
        // Compares the deposit's bounding square (center ± extent) with the chunk rectangle on
        // each axis; for example center X 100 with extent 40 reaches chunks overlapping X 60 to
        // 140.
        return centerX + extent >= minX && centerX - extent <= maxX
                && centerZ + extent >= minZ && centerZ - extent <= maxZ;
    }

    /**
     * CUSTOM profiles draw from their configured distribution between the resolved anchors,
     * clipped to the dimension, and return Integer.MIN_VALUE when that range is empty. Other
     * profiles use their height provider when present, or else a uniform height from 8 above the
     * bottom up to the midpoint.
     */
    private int sampleCenterY(ResolvedProfile rp, DimensionPlan dimPlan, RandomSource rand, WorldGenerationContext ctx) {
        if (rp.settings().strategy() == GenerationStrategy.CUSTOM) {
            CustomOreSettings custom = rp.settings().custom();
            int lo = Math.max(dimPlan.minY(), custom.minAnchor().resolve(custom.minY(), dimPlan.info().minY(), dimPlan.info().maxY()));
            int hi = Math.min(dimPlan.maxY(), custom.maxAnchor().resolve(custom.maxY(), dimPlan.info().minY(), dimPlan.info().maxY()));
            return lo > hi ? Integer.MIN_VALUE : custom.distribution().sample(rand, lo, hi);
        }
        Optional<HeightProvider> provider = rp.profile().placement().heightProvider();
        int y;
        if (provider.isPresent()) {
            y = provider.get().sample(rand, ctx);
        } else {
            int lo = dimPlan.minY() + 8;
            // Example: minY -64 and maxY 320 give lo -56 and hi 128; Math.max keeps hi at or above
            // lo in very short dimensions.
            int hi = Math.max(lo, dimPlan.minY() + (dimPlan.maxY() - dimPlan.minY()) / 2);
            y = lo + rand.nextInt(Math.max(1, hi - lo + 1));
        }
        return y;
    }

    /** One deposit, clipped to the requesting chunk. Membership is layered density noise. */
    private void placeInChunk(WorldGenLevel level, List<Stamp> stamps, ResolvedProfile rp,
                              BlockState fallbackState, RandomSource ruleRand, long noiseSeed, double density,
                              DimensionPlan dimPlan, StructureProtectionService structures, boolean protect,
                              ChunkBudget budget, LongOpenHashSet placed, int minX, int minZ, int maxX, int maxZ,
                              ScopedOrePlacement scope) {
        HostRock host = rp.customHostRock();
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (Stamp stamp : stamps) {
            // Each stamp's box is clipped to this chunk and to the dimension's height range;
            // stamps that lie wholly outside are skipped.
            int x0 = Math.max(minX, stamp.minX()), x1 = Math.min(maxX, stamp.maxX());
            int z0 = Math.max(minZ, stamp.minZ()), z1 = Math.min(maxZ, stamp.maxZ());
            int y0 = Math.max(dimPlan.minY(), stamp.minY()), y1 = Math.min(dimPlan.maxY(), stamp.maxY());
            if (x0 > x1 || z0 > z1 || y0 > y1) continue;
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    for (int y = y0; y <= y1; y++) {
                        // Every position in the clipped box is charged before the ellipsoid test.
                        // Running out aborts through LimitReached rather than a return.
                        if (!budget.nextCandidatePosition()) {
                            throw ChunkBudget.LimitReached.INSTANCE;
                        }
                        if (!stamp.contains(x, y, z)) continue;
                        long key = BlockPos.asLong(x, y, z);
                        // Cheap rejections run before the scoped placement checks.
                        if (placed.contains(key)) continue;
                        // A density of 1 or more keeps every contained position; otherwise the
                        // noise admits roughly that fraction, for example 0.3 keeps about 30%.
                        if (density < 1.0 && VeinNoise.density(noiseSeed, x, y, z) >= density) continue;
                        mp.set(x, y, z);
                        if (!scope.permits(mp)) continue;
                        BlockState existing = level.getBlockState(mp);
                        // Reseeding from the deposit seed and the position makes target tests here
                        // repeatable however many positions came before, so every chunk resolves
                        // this block the same way.
                        ruleRand.setSeed(noiseSeed ^ key);
                        // Targets come from the biome rule at this position.
                        List<OreConfiguration.TargetBlockState> targets = scope.rule(mp).sourceTargets();
                        BlockState toPlace;
                        // CUSTOM profiles place the fallback wherever the host rock accepts the
                        // block and consult the rule's additional targets only otherwise; other
                        // profiles try the rule's source targets first.
                        if (rp.settings().strategy() == GenerationStrategy.CUSTOM) {
                            toPlace = host.canReplace(existing) ? fallbackState
                                    : resolvePlacement(existing, scope.rule(mp).additionalTargets(), host, fallbackState, ruleRand);
                        } else {
                            toPlace = resolvePlacement(existing, targets, host, fallbackState, ruleRand);
                        }
                        // Only positions that were actually set are recorded, so a refused write
                        // can still be filled by a later deposit.
                        if (toPlace != null && scope.setBlock(mp, toPlace)) {
                            placed.add(key);
                        }
                    }
                }
            }
        }
    }

    /**
     * With a non-empty target list, returns the state of the first target whose test matches, or
     * null if none do, and never falls back to the host rock. With an empty list, the host rock
     * test alone decides.
     */
    private static BlockState resolvePlacement(BlockState existing,
                                               List<OreConfiguration.TargetBlockState> targets,
                                               HostRock host, BlockState fallbackState, RandomSource ruleRand) {
        if (!targets.isEmpty()) {
            for (int i = 0; i < targets.size(); i++) {
                OreConfiguration.TargetBlockState target = targets.get(i);
                if (target.target.test(existing, ruleRand)) return target.state;
            }
            return null;
        }
        return host.canReplace(existing) ? fallbackState : null;
    }

    /** Biome lookup for deposit anchors that samples the generator's biome source directly. */
    public static BiomeManager anchorBiomeManager(WorldGenLevel level, ChunkGenerator generator) {
        // Pairs the level's climate sampler with the generator's biome source, so biomes are
        // computed from noise rather than read from stored chunk data.
        Climate.Sampler sampler = level.getLevel().getChunkSource().randomState().sampler();
        return level.getBiomeManager().withDifferentSource(
                (x, y, z) -> generator.getBiomeSource().getNoiseBiome(x, y, z, sampler));
    }
}
