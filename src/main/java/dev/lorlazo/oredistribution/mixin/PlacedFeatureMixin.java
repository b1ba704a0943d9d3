/*
 * Cancels natural placement of suppressed placed features. At the start of placeWithBiomeCheck, it
 * leaves placement alone when bypass is active, no runtime plan is loaded, no worldgen frame is
 * open, or the frame's dimension is disabled. Otherwise, a feature that the plan's suppression
 * marks is cancelled with a false result.
 */
package dev.lorlazo.oredistribution.mixin;

import dev.lorlazo.oredistribution.generation.RuntimeGenerationPlan;
import dev.lorlazo.oredistribution.generation.WorldgenExecutionContext;
import dev.lorlazo.oredistribution.runtime.OreDistributionRuntime;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlacedFeature.class)
public abstract class PlacedFeatureMixin {
    @Inject(method = "placeWithBiomeCheck", at = @At("HEAD"), cancellable = true)
    private void oredistribution$suppressNaturalOre(
            WorldGenLevel level,
            ChunkGenerator chunkGenerator,
            RandomSource random,
            BlockPos pos,
            CallbackInfoReturnable<Boolean> callback) {
        // Bypass is checked before everything else, so code run through runBypassed is never
        // cancelled here.
        if (WorldgenExecutionContext.isBypassing()) {
            return;
        }
        RuntimeGenerationPlan plan = OreDistributionRuntime.plan();
        if (plan == null) {
            return;
        }
        // Frames are pushed by ChunkGeneratorMixin around decoration. With no frame, the feature
        // is left alone.
        WorldgenExecutionContext.Frame frame = WorldgenExecutionContext.current();
        if (frame == null || !plan.isDimensionEnabled(frame.dimension())) {
            return;
        }
        PlacedFeature self = (PlacedFeature) (Object) this;
        if (plan.suppression().isSuppressed(self)) {
            // Setting a return value on a cancellable callback skips the original method, which
            // reports that nothing was placed.
            callback.setReturnValue(false);
        }
    }
}
