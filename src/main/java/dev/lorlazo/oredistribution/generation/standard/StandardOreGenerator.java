/*
 * Generates standard ore for one chunk by walking the dimension's resolved profiles in order. For
 * each profile whose biome rules allow some standard frequency and size, it either replays the
 * profile's source placed feature or builds custom veins from the profile's settings. Every random
 * stream comes from the plan's seed service, keyed by domain, dimension, profile, position and a
 * pass or attempt number. One ChunkBudget is charged before each profile, pass, modifier position
 * and attempt, and it ends generation early when it refuses. All block writes happen inside a
 * ScopedOrePlacement, which the ore feature mixins read through ScopedOrePlacement.current().
 */
package dev.lorlazo.oredistribution.generation.standard;

import dev.lorlazo.oredistribution.config.CustomOreSettings;
import dev.lorlazo.oredistribution.config.GenerationStrategy;
import dev.lorlazo.oredistribution.generation.BiomeGenerationRules;
import dev.lorlazo.oredistribution.generation.ChunkBudget;
import dev.lorlazo.oredistribution.generation.DimensionPlan;
import dev.lorlazo.oredistribution.generation.FrequencyMath;
import dev.lorlazo.oredistribution.generation.ResolvedProfile;
import dev.lorlazo.oredistribution.generation.RuntimeGenerationPlan;
import dev.lorlazo.oredistribution.generation.ScopedOrePlacement;
import dev.lorlazo.oredistribution.generation.StructureProtectionService;
import dev.lorlazo.oredistribution.generation.WorldgenExecutionContext;
import dev.lorlazo.oredistribution.random.GenerationDomain;
import dev.lorlazo.oredistribution.random.SeedDerivationService;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.BiomeFilter;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;

public final class StandardOreGenerator {
    /**
     * Profiles run in the order dimension.profiles() returns them. The whole chunk stops, rather
     * than skipping one profile, as soon as the budget refuses another profile or reports
     * placements exhausted, so later profiles get nothing once it runs dry.
     */
    public void generate(
            WorldGenLevel level,
            ChunkGenerator chunkGenerator,
            ChunkAccess chunk,
            DimensionPlan dimension,
            RuntimeGenerationPlan plan,
            WorldGenerationContext heightContext,
            StructureProtectionService structureProtector,
            ChunkBudget chunkBudget) {
        for (ResolvedProfile profile : dimension.profiles()) {
            if (!chunkBudget.nextProfile() || chunkBudget.placementsExhausted()) {
                return;
            }
            BiomeGenerationRules rules = dimension.rules(profile);
            // A maximum frequency or size of zero or below means no biome can yield a standard
            // vein for this profile, so no pass or attempt is started for it. This check also
            // keeps the divisions by maxStandardFrequency in the custom path away from zero.
            if (rules.maxStandardFrequency() <= 0.0 || rules.maxStandardSize() <= 0.0) {
                continue;
            }
            // Only SOURCE_COMPAT replays the source feature; every other strategy takes the custom
            // vein path.
            if (profile.settings().strategy() == GenerationStrategy.SOURCE_COMPAT) {
                source(level, chunkGenerator, chunk, dimension, plan, structureProtector, chunkBudget, profile, rules);
            } else {
                custom(level, chunk, dimension, plan, structureProtector, chunkBudget, profile, rules);
            }
        }
    }

    /**
     * Each pass feeds the chunk origin through the source feature's modifiers to get candidate
     * positions. Each candidate is then accepted with probability standardFrequency /
     * maximumPasses for the biome at that point, so a biome's frequency is spread evenly over the
     * passes. For example, with a maximum frequency of 2.5 and a replay cap of 8, there are 3
     * passes, and a biome at 1.5 accepts each candidate with chance 0.5.
     */
    private void source(WorldGenLevel level, ChunkGenerator chunkGenerator, ChunkAccess chunk,
                        DimensionPlan dimension, RuntimeGenerationPlan plan,
                        StructureProtectionService structureProtector, ChunkBudget chunkBudget,
                        ResolvedProfile profile, BiomeGenerationRules rules) {
        ChunkPos chunkPos = chunk.getPos();
        SeedDerivationService seeds = plan.seeds();
        PlacedFeature originalFeature = profile.profile().sourcePlacedFeature();
        PlacementContext context = new PlacementContext(level, chunkGenerator, Optional.of(originalFeature));
        // The pass count is the maximum frequency rounded up, limited by the configured replay
        // cap. Math.min returns a double here, and the cast truncates it. For example, a frequency
        // of 2.5 gives 3 passes unless the cap is lower.
        int maximumPasses = (int) Math.min(
                plan.general().budget().maxSourceReplayPassesPerChunk(),
                Math.ceil(rules.maxStandardFrequency()));
        // The chunk budget is flagged exhausted when the cap cuts the pass count below the
        // requested frequency, for example a frequency of 5.0 with a cap of 3.
        if (rules.maxStandardFrequency() > maximumPasses) {
            chunkBudget.markExhausted();
        }
        for (int pass = 0; pass < maximumPasses; pass++) {
            if (!chunkBudget.nextSourcePass() || chunkBudget.placementsExhausted()) {
                return;
            }
            // The position and acceptance domains give the modifier draws and the acceptance draws
            // their own streams for the same chunk and pass.
            RandomSource positionRandom = seeds.positioned(
                    GenerationDomain.STANDARD_POSITION, dimension.stableId(), profile.stableId(),
                    chunkPos.x, chunkPos.z, pass);
            RandomSource acceptanceRandom = seeds.positioned(
                    GenerationDomain.BIOME_ACCEPTANCE, dimension.stableId(), profile.stableId(),
                    chunkPos.x, chunkPos.z, pass);
            // Replay the source feature's modifiers, substituting the configured biome rules for biome filters.
            Stream<BlockPos> candidates = Stream.of(chunkPos.getWorldPosition());
            // The chain is lazy. Each modifier wraps the previous stream with flatMap, and nothing
            // runs until forEach below.
            for (PlacementModifier modifier : originalFeature.placement()) {
                candidates = candidates.flatMap(position -> {
                    // Every position that goes into a modifier, and every position that comes out
                    // of it, costs one modifier-position step. A refusal throws LimitReached,
                    // which nothing here catches, so it leaves generate and abandons the rest of
                    // the chunk.
                    if (!chunkBudget.nextModifierPosition()) {
                        throw ChunkBudget.LimitReached.INSTANCE;
                    }
                    Stream<BlockPos> output = modifier instanceof BiomeFilter
                            ? rules.at(level.getBiome(position)).eligible() ? Stream.of(position) : Stream.empty()
                            : modifier.getPositions(context, positionRandom, position);
                    return output.peek(ignored -> {
                        if (!chunkBudget.nextModifierPosition()) {
                            throw ChunkBudget.LimitReached.INSTANCE;
                        }
                    });
                });
            }
            // Lambdas need effectively final values, so the pass is copied and the running
            // candidate index is kept in a one-element array.
            int currentPass = pass;
            int[] candidateIndex = new int[]{0};
            // The try-with-resources closes the whole flatMapped chain after forEach, whether
            // forEach finishes or throws.
            try (Stream<BlockPos> stream = candidates) {
                stream.forEach(candidate -> {
                    int index = candidateIndex[0]++;
                    // Every candidate costs a standard attempt, including candidates later
                    // rejected for height or biome.
                    if (!chunkBudget.nextStandardAttempt()) {
                        throw ChunkBudget.LimitReached.INSTANCE;
                    }
                    BlockPos pos = candidate.immutable();
                    // A candidate outside the dimension's Y range is dropped before any acceptance
                    // value is drawn.
                    if (pos.getY() < dimension.minY() || pos.getY() > dimension.maxY()) {
                        return;
                    }
                    BiomeGenerationRules.Rule rule = rules.at(level.getBiome(pos));
                    // For a candidate in range, one acceptance value is drawn whatever the rule
                    // says. The chance is clamped to 1, so a biome frequency above maximumPasses
                    // always accepts. A rule with no source feature never places.
                    double selected = acceptanceRandom.nextDouble();
                    if (!rule.standardAllowed()
                            || selected >= Math.min(1.0, rule.standardFrequency() / maximumPasses)
                            || rule.sourceFeature() == null) {
                        return;
                    }
                    // Mix pass and candidate index into the seed so every placement gets its own shape.
                    RandomSource sizeRandom = seeds.positioned(
                            GenerationDomain.STANDARD_SIZE, dimension.stableId(), profile.stableId(),
                            pos.getX(), pos.getZ(), pos.getY() ^ currentPass * 0x9E3779B9 ^ index * 0x7F4A7C15);
                    // The scope receives the rule's feature config, and OreFeatureMixin matches
                    // against it with handles(config) before reserving a write.
                    try (ScopedOrePlacement scope = new ScopedOrePlacement(
                            level, dimension, rules, structureProtector, chunkBudget, rule.sourceFeature().config(), false)) {
                        // The placement runs under runBypassed, which sets the state that
                        // PlacedFeatureMixin checks through isBypassing before it suppresses
                        // anything.
                        WorldgenExecutionContext.runBypassed(() -> rule.sourceFeature().place(level, chunkGenerator, sizeRandom, pos));
                    }
                });
            }
        }
    }

    /**
     * Builds veins directly from CustomOreSettings. It clamps the Y range, turns attempts per
     * chunk into a whole count, and then for each attempt picks a start, accepts it by biome
     * frequency, picks an output state and a size, and scatters that many blocks in a cube around
     * the start.
     */
    private void custom(WorldGenLevel level, ChunkAccess chunk, DimensionPlan dimension, RuntimeGenerationPlan plan,
                        StructureProtectionService structureProtector, ChunkBudget chunkBudget,
                        ResolvedProfile profile, BiomeGenerationRules rules) {
        CustomOreSettings custom = profile.settings().custom();
        // Anchored heights are resolved against the full height in the dimension info and then
        // clamped to the dimension's minY and maxY. An empty range, or zero attempts, ends the
        // profile.
        int minY = Math.max(dimension.minY(), custom.minAnchor().resolve(
                custom.minY(), dimension.info().minY(), dimension.info().maxY()));
        int maxY = Math.min(dimension.maxY(), custom.maxAnchor().resolve(
                custom.maxY(), dimension.info().minY(), dimension.info().maxY()));
        if (minY > maxY || custom.attemptsPerChunk() <= 0.0) {
            return;
        }
        ChunkPos chunkPos = chunk.getPos();
        SeedDerivationService seeds = plan.seeds();
        // Unlike the source path, these streams use pass 0. positionRandom drives both the
        // rounding of the attempt count and every start position.
        RandomSource positionRandom = seeds.positioned(
                GenerationDomain.STANDARD_POSITION, dimension.stableId(), profile.stableId(), chunkPos.x, chunkPos.z, 0L);
        RandomSource acceptanceRandom = seeds.positioned(
                GenerationDomain.BIOME_ACCEPTANCE, dimension.stableId(), profile.stableId(), chunkPos.x, chunkPos.z, 0L);
        double effective = FrequencyMath.effective(custom.attemptsPerChunk(), rules.maxStandardFrequency());
        int maximum = plan.general().budget().maxStandardAttemptsPerChunk();
        // An effective value above the per-chunk cap flags the budget and is clamped before
        // rounding; for example, 70 against a cap of 64 is rounded from 64.
        if (effective > maximum) {
            chunkBudget.markExhausted();
        }
        int attempts = FrequencyMath.stochasticRound(Math.min(maximum, effective), positionRandom);
        for (int attempt = 0; attempt < attempts; attempt++) {
            if (!chunkBudget.nextStandardAttempt() || chunkBudget.placementsExhausted()) {
                return;
            }
            // X and Z are uniform within the chunk's 16×16 column, and Y comes from the configured
            // distribution between the clamped bounds. Java evaluates the arguments left to right,
            // so positionRandom is drawn in the order X, Y, Z.
            BlockPos start = new BlockPos(
                    chunkPos.getMinBlockX() + positionRandom.nextInt(16),
                    custom.distribution().sample(positionRandom, minY, maxY),
                    chunkPos.getMinBlockZ() + positionRandom.nextInt(16));
            BiomeGenerationRules.Rule rule = rules.at(level.getBiome(start));
            // The chance is the biome's frequency relative to the dimension maximum, so a biome at
            // 1.0 against a maximum of 4.0 passes one attempt in four. A rejected attempt has
            // still been charged to the budget.
            if (!rule.standardAllowed() || acceptanceRandom.nextDouble() >= rule.standardFrequency() / rules.maxStandardFrequency()) {
                continue;
            }
            // Seeding by start position XOR attempt index gives two attempts that land on the same
            // start different sizes and compositions.
            RandomSource sizeRandom = seeds.positioned(
                    GenerationDomain.STANDARD_SIZE, dimension.stableId(), profile.stableId(),
                    start.getX(), start.getZ(), start.getY() ^ attempt);
            RandomSource compositionRandom = seeds.positioned(
                    GenerationDomain.STANDARD_COMPOSITION, dimension.stableId(), profile.stableId(),
                    start.getX(), start.getZ(), start.getY() ^ attempt);
            List<BlockState> outputs = profile.customOutputStates();
            if (outputs.isEmpty()) {
                continue;
            }
            BlockState state = outputs.get(compositionRandom.nextInt(outputs.size()));
            // The block count is uniform in [minVeinBlocks, maxVeinBlocks], and nextInt needs a
            // positive bound, so max must be at least min. The count is then scaled by the biome's
            // size, rounded, capped at maxStandardVeinSize and floored at 1. For example, a draw
            // of 6 with size 1.5 gives 9.
            int blocks = custom.minVeinBlocks() + sizeRandom.nextInt(
                    custom.maxVeinBlocks() - custom.minVeinBlocks() + 1);
            int scaledBlocks = (int) Math.max(1, Math.min(plan.general().budget().maxStandardVeinSize(),
                    Math.round(blocks * rule.standardSize())));
            // Each axis offset is uniform in [-radius, radius] and then rounded. For example, 8
            // blocks gives a radius of 3 and offsets from -3 to 3. Offsets can repeat, so fewer
            // distinct blocks than scaledBlocks may change.
            double radius = Math.cbrt(scaledBlocks) + 1.0;
            BlockPos.MutableBlockPos position = new BlockPos.MutableBlockPos();
            // No feature config is given to this scope. Each block is first passed to consider,
            // and only accepted positions are read and written.
            try (ScopedOrePlacement scope = new ScopedOrePlacement(
                    level, dimension, rules, structureProtector, chunkBudget, null, false)) {
                for (int block = 0; block < scaledBlocks; block++) {
                    position.set(
                            start.getX() + (int) Math.round((sizeRandom.nextDouble() * 2.0 - 1.0) * radius),
                            start.getY() + (int) Math.round((sizeRandom.nextDouble() * 2.0 - 1.0) * radius),
                            start.getZ() + (int) Math.round((sizeRandom.nextDouble() * 2.0 - 1.0) * radius));
                    if (!scope.consider(position)) {
                        continue;
                    }
                    BlockState current = level.getBlockState(position);
                    // Host rock takes priority. Otherwise, the scope rule's additional targets are
                    // tried in order, and the first whose predicate matches the current block
                    // supplies the state.
                    BlockState replacement = profile.customHostRock().canReplace(current) ? state : null;
                    if (replacement == null) {
                        for (OreConfiguration.TargetBlockState target : scope.rule(position).additionalTargets()) {
                            if (target.target.test(current, compositionRandom)) {
                                replacement = target.state;
                                break;
                            }
                        }
                    }
                    // A block touching air is dropped with chance airDiscardChance. The exposure
                    // test and the draw happen only when a replacement was found and the chance is
                    // positive, so a chance of zero leaves sizeRandom's sequence unchanged.
                    if (replacement == null
                            || (custom.airDiscardChance() > 0.0
                            && exposed(level, position)
                            && sizeRandom.nextDouble() < custom.airDiscardChance())) {
                        continue;
                    }
                    scope.setBlock(position, replacement);
                }
            }
        }
    }

    /**
     * Checks the six face neighbours, reusing one mutable position instead of creating one for
     * each direction.
     */
    private static boolean exposed(WorldGenLevel level, BlockPos pos) {
        BlockPos.MutableBlockPos adjacent = new BlockPos.MutableBlockPos();
        for (Direction direction : Direction.values()) {
            if (level.getBlockState(adjacent.setWithOffset(pos, direction)).isAir()) {
                return true;
            }
        }
        return false;
    }
}
