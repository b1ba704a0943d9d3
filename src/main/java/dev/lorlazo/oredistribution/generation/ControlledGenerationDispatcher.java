/*
 * Runs the controlled ore generators for one chunk and reports on the result. generateChunk
 * returns without doing anything when the level is not a WorldGenRegion, the chunk is upgrading or
 * already reached FEATURES, no plan is loaded, or the dimension has no plan. Otherwise it builds
 * one ChunkBudget and one structure protection service, then passes both to the standard generator
 * and then the mega-vein generator, so the two share a single placement budget. Slow runs and
 * budget exhaustion are then reported through rate-limited warnings keyed per dimension.
 */
package dev.lorlazo.oredistribution.generation;

import com.mojang.logging.LogUtils;

import dev.lorlazo.oredistribution.config.GeneralSettings;
import dev.lorlazo.oredistribution.generation.mega.MegaVeinGenerator;
import dev.lorlazo.oredistribution.generation.standard.StandardOreGenerator;
import dev.lorlazo.oredistribution.runtime.OreDistributionRuntime;
import dev.lorlazo.oredistribution.util.RateLimitedLog;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

import org.slf4j.Logger;

/**
 * Runs the controlled standard and mega-vein generators for one chunk during
 * world generation. A reached placement budget ends the chunk's work quietly;
 * any other generation error is rate-logged and rethrown.
 */
public final class ControlledGenerationDispatcher {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * A single instance of each generator serves every call to generateChunk.
     */
    private static final StandardOreGenerator STANDARD = new StandardOreGenerator();
    private static final MegaVeinGenerator MEGA = new MegaVeinGenerator();

    private ControlledGenerationDispatcher() {
    }

    public static void generateChunk(WorldGenLevel level, ChunkGenerator chunkGenerator, ChunkAccess chunk) {
        if (!(level instanceof WorldGenRegion)) {
            return;
        }
        if (chunk.isUpgrading()
                || chunk.getHighestGeneratedStatus().isOrAfter(ChunkStatus.FEATURES)) {
            return; // upgrading chunk or features already generated
        }
        RuntimeGenerationPlan plan = OreDistributionRuntime.plan();
        if (plan == null) {
            return;
        }
        ResourceKey<Level> dimensionKey = level.getLevel().dimension();
        DimensionPlan dimensionPlan = plan.dimensionPlan(dimensionKey);
        if (dimensionPlan == null) {
            return;
        }
        GeneralSettings general = plan.general();
        // Protection applies only when it is enabled both globally and for this dimension;
        // otherwise a disabled service is passed, so the generators always receive a service.
        boolean structureOwned = general.structureProtection()
                && dimensionPlan.settings().structureProtection();
        StructureProtectionService structures = structureOwned
                ? StructureProtectionService.forChunk(level, chunk)
                : StructureProtectionService.disabled();

        // A new budget is made for each call, so one chunk's placements never count against
        // another's. Standard generation runs first and can use up the budget before mega veins
        // get any.
        ChunkBudget budget = new ChunkBudget(general.budget());
        WorldGenerationContext generationContext = new WorldGenerationContext(chunkGenerator, level);
        // The timing covers both generators. Integer division truncates, so 2,999,999 ns reads as
        // 2 ms.
        long start = System.nanoTime();
        try {
            if (general.standardEnabled()) {
                STANDARD.generate(level, chunkGenerator, chunk, dimensionPlan, plan, generationContext, structures, budget);
            }
            if (general.megaEnabled()) {
                MEGA.generate(level, chunkGenerator, chunk, dimensionPlan, plan, generationContext, structures, budget);
            }
        } catch (ChunkBudget.LimitReached ignored) {
            // budget exhausted: remaining work is skipped
        } catch (RuntimeException failure) {
            // Any other failure is logged under a per-dimension rate-limit key and then rethrown,
            // so the caller still sees it.
            RateLimitedLog.warn(LOGGER, "gen-error-" + dimensionKey.location(),
                    "controlled generation error in " + dimensionKey.location()
                            + " chunk " + chunk.getPos() + ": " + failure);
            throw failure;
        }
        long millis = (System.nanoTime() - start) / 1_000_000L;
        if (millis > general.budget().genTimeWarnMillis()) {
            RateLimitedLog.warn(LOGGER, "gen-slow-" + dimensionKey.location(),
                    "controlled generation took " + millis + " ms for chunk " + chunk.getPos()
                            + " in " + dimensionKey.location() + " (placed " + budget.placements() + " blocks)");
        }
        // A budget stop is swallowed silently in the catch above, so this check is where it
        // becomes visible.
        if (budget.exhausted()) {
            RateLimitedLog.warn(LOGGER, "gen-budget-" + dimensionKey.location(),
                    "per-chunk placement budget reached in " + dimensionKey.location()
                            + "; check frequency/size multipliers");
        }
    }
}
