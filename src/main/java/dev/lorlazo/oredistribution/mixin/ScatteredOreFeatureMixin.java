/*
 * Hooks two points inside the scattered ore feature's place method: the read of the
 * configuration's target states, and each block write into the level. Both hooks fetch
 * ScopedOrePlacement.current() on every call, so with no active scope the feature runs unchanged.
 * With a scope, the target list for the current position comes from the scope, and each write to a
 * config the scope handles must first pass reserveWrite.
 */
package dev.lorlazo.oredistribution.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.lorlazo.oredistribution.generation.ScopedOrePlacement;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ScatteredOreFeature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes scattered ore (ancient debris) target lookups and level writes through the active
 * ScopedOrePlacement, if any, as OreFeatureMixin does for veins.
 */
@Mixin(ScatteredOreFeature.class)
public abstract class ScatteredOreFeatureMixin {
    /**
     * Runs on each read of config.targetStates in place, so the scope is asked once per candidate
     * position. pos is the mutable position place is walking, and its value holds only for this
     * call.
     */
    @ModifyExpressionValue(method = "place", at = @At(value = "FIELD",
            target = "Lnet/minecraft/world/level/levelgen/feature/configurations/OreConfiguration;targetStates:Ljava/util/List;"))
    private List<OreConfiguration.TargetBlockState> oredistribution$targets(
            List<OreConfiguration.TargetBlockState> original,
            @Local OreConfiguration config,
            @Local BlockPos.MutableBlockPos pos) {
        // A null scope returns the original list untouched, keeping vanilla targets outside scoped
        // placement.
        ScopedOrePlacement scope = ScopedOrePlacement.current();
        return scope == null ? original : scope.targets(config, pos, original);
    }

    /**
     * Wraps every setBlock call made by place, so scoped writes can be refused before they reach
     * the level.
     */
    @WrapOperation(method = "place", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/WorldGenLevel;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"))
    private boolean oredistribution$write(
            WorldGenLevel level,
            BlockPos pos,
            BlockState state,
            int flags,
            Operation<Boolean> original,
            @Local OreConfiguration config) {
        // The block state is read before the write so reserveWrite sees both what would be
        // replaced and what replaces it. Configs the scope does not handle skip the reservation
        // entirely.
        ScopedOrePlacement scope = ScopedOrePlacement.current();
        // A refused write reports no change, as setBlock does when nothing was written.
        if (scope != null && scope.handles(config) && !scope.reserveWrite(pos, level.getBlockState(pos), state)) {
            return false;
        }
        // Reached with no scope, an unhandled config or an accepted reservation; the original
        // write runs with its own flags.
        return original.call(level, pos, state, flags);
    }
}
