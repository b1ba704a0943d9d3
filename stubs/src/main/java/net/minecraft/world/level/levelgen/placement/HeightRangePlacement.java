// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;

public final class HeightRangePlacement extends PlacementModifier {
    private final HeightProvider height;

    public HeightRangePlacement(HeightProvider height) {
        this.height = height;
    }

    HeightProvider height() {
        return height;
    }

    public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
        return Stream.of(pos.atY(height.sample(random, context)));
    }

    public PlacementModifierType<?> type() {
        return HEIGHT_RANGE;
    }
}
