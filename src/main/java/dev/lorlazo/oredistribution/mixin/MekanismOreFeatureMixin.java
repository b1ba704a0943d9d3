/*
 * Applies scoped placement control to an external resizable ore feature, which is matched by class
 * name. @Pseudo lets the mixin target a class that may not be present. One wrapper lets the open
 * ScopedOrePlacement rewrite the target list the feature reads from its config. The other lets the
 * scope veto each section write. Both read the feature's loop position and change nothing unless a
 * scope is open, such as the try-with-resources scopes in StandardOreGenerator.
 */
package dev.lorlazo.oredistribution.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.lorlazo.oredistribution.generation.ScopedOrePlacement;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;

@Pseudo
@Mixin(targets = "mekanism.common.world.ResizableOreFeature", remap = false)
public abstract class MekanismOreFeatureMixin {
    @WrapOperation(method = "doPlace", at = @At(value = "INVOKE",
            target = "Lmekanism/common/world/ResizableOreFeatureConfig;targetStates()Ljava/util/List;", remap = false))
    private List<OreConfiguration.TargetBlockState> oredistribution$targets(
            @Coerce Object featureConfig,
            Operation<List<OreConfiguration.TargetBlockState>> original,
            @Local BlockPos.MutableBlockPos pos) {
        ScopedOrePlacement scope = ScopedOrePlacement.current();
        List<OreConfiguration.TargetBlockState> targets = original.call(featureConfig);
        return scope == null ? targets : scope.targets(featureConfig, pos, targets);
    }

    @WrapOperation(method = "doPlace", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/chunk/LevelChunkSection;setBlockState(IIILnet/minecraft/world/level/block/state/BlockState;Z)Lnet/minecraft/world/level/block/state/BlockState;", remap = true))
    private BlockState oredistribution$write(
            LevelChunkSection section,
            int x,
            int y,
            int z,
            BlockState state,
            boolean useLocks,
            Operation<BlockState> original,
            @Local BlockPos.MutableBlockPos pos) {
        // Here a write is guarded whenever the scope has a guarded target context. OreFeatureMixin
        // instead checks whether the scope handles the feature's config. Any write that is not
        // guarded goes straight to setBlockState.
        ScopedOrePlacement scope = ScopedOrePlacement.current();
        BlockState currentState = section.getBlockState(x, y, z);
        // A rejected write leaves the section untouched and reports the existing state.
        if (scope != null && scope.hasGuardedTargetContext() && !scope.reserveWrite(pos, currentState, state)) {
            return currentState;
        }
        return original.call(section, x, y, z, state, useLocks);
    }
}
