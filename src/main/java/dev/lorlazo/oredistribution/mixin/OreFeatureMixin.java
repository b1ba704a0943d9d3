/*
 * Hooks vanilla OreFeature placement so an open ScopedOrePlacement can filter which blocks a vein
 * may replace and can refuse individual writes. The target list that the ore loop reads from its
 * configuration passes through the scope. Every section write is checked against the scope before
 * it reaches the chunk section. With no open scope, both hooks hand back the vanilla values, so
 * ore placed outside scoped generation is unchanged.
 */
package dev.lorlazo.oredistribution.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.lorlazo.oredistribution.generation.ScopedOrePlacement;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.feature.OreFeature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(OreFeature.class)
public abstract class OreFeatureMixin {
    /**
     * Applies to each read of the targetStates field in doPlace and passes the loop's current
     * mutable position, so the scope can decide targets block by block.
     */
    @ModifyExpressionValue(method = "doPlace", at = @At(value = "FIELD",
            target = "Lnet/minecraft/world/level/levelgen/feature/configurations/OreConfiguration;targetStates:Ljava/util/List;"))
    private List<OreConfiguration.TargetBlockState> oredistribution$targets(
            List<OreConfiguration.TargetBlockState> original,
            @Local(argsOnly = true) OreConfiguration config,
            @Local BlockPos.MutableBlockPos pos) {
        ScopedOrePlacement scope = ScopedOrePlacement.current();
        return scope == null ? original : scope.targets(config, pos, original);
    }

    @WrapOperation(method = "doPlace", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/chunk/LevelChunkSection;setBlockState(IIILnet/minecraft/world/level/block/state/BlockState;Z)Lnet/minecraft/world/level/block/state/BlockState;"))
    private BlockState oredistribution$write(
            LevelChunkSection section,
            int x,
            int y,
            int z,
            BlockState state,
            boolean useLocks,
            Operation<BlockState> original,
            @Local(argsOnly = true) OreConfiguration config,
            @Local BlockPos.MutableBlockPos pos) {
        ScopedOrePlacement scope = ScopedOrePlacement.current();
        BlockState currentState = section.getBlockState(x, y, z);
        // Only writes from a feature whose config the scope handles are reserved. A refusal
        // returns the existing state as if it were setBlockState's previous value and leaves the
        // section unchanged.
        if (scope != null && scope.handles(config) && !scope.reserveWrite(pos, currentState, state)) {
            return currentState;
        }
        return original.call(section, x, y, z, state, useLocks);
    }
}
