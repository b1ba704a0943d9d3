// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/** Keeps the position only when its biome lists the feature being placed. */
public final class BiomeFilter extends PlacementModifier {
    public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
        PlacedFeature feature = context.topFeature()
                .orElseThrow(() -> new IllegalStateException("Biome check of a feature placed without one"));
        return context.generator().getBiomeGenerationSettings(context.getLevel().getBiome(pos)).hasFeature(feature)
                ? Stream.of(pos) : Stream.empty();
    }

    public PlacementModifierType<?> type() {
        return BIOME;
    }
}
