// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;

public final class CountPlacement extends PlacementModifier {
    private final IntProvider count;

    public CountPlacement(IntProvider count) {
        this.count = count;
    }

    IntProvider count() {
        return count;
    }

    public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
        // A negative count throws here; Minecraft's count placement gives no positions then.
        return Stream.generate(() -> pos).limit(count.sample(random));
    }

    public PlacementModifierType<?> type() {
        return COUNT;
    }
}
