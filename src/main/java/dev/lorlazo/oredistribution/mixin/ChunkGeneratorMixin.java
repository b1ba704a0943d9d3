/*
 * Wraps chunk biome decoration for chunks being generated fresh. The normal decoration runs inside
 * a worldgen frame tagged with the level's dimension, and the controlled ore dispatcher runs right
 * after it in the same frame. PlacedFeatureMixin reads that frame to decide whether to suppress
 * natural ore.
 */
package dev.lorlazo.oredistribution.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.lorlazo.oredistribution.generation.ControlledGenerationDispatcher;
import dev.lorlazo.oredistribution.generation.WorldgenExecutionContext;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ChunkGenerator.class)
public abstract class ChunkGeneratorMixin {
    @WrapMethod(method = "applyBiomeDecoration")
    private void oredistribution$wrapDecoration(
            WorldGenLevel level,
            ChunkAccess chunk,
            StructureManager structureManager,
            Operation<Void> original) {
        // Upgrading chunks, and chunks already at FEATURES or later, get plain decoration with no
        // frame and no dispatcher call.
        if (chunk.isUpgrading() || chunk.getHighestGeneratedStatus().isOrAfter(ChunkStatus.FEATURES)) {
            original.call(level, chunk, structureManager);
            return;
        }
        ResourceKey<Level> dimension;
        // If the dimension cannot be read, decoration falls back to the unwrapped call.
        try {
            dimension = level.getLevel().dimension();
        } catch (Throwable ignored) {
            original.call(level, chunk, structureManager);
            return;
        }
        WorldgenExecutionContext.push(new WorldgenExecutionContext.Frame(dimension));
        // The pop in finally keeps the frame stack balanced even when decoration or the dispatcher
        // throws.
        try {
            original.call(level, chunk, structureManager);
            ControlledGenerationDispatcher.generateChunk(
                    level, (ChunkGenerator) (Object) this, chunk);
        } finally {
            WorldgenExecutionContext.pop();
        }
    }
}
