// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/** Keeps the position once in {@code chance} tries. */
public final class RarityFilter extends PlacementModifier {
    private final int chance;

    public RarityFilter(int chance) {
        this.chance = chance;
    }

    int chance() {
        return chance;
    }

    public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
        return random.nextFloat() < 1.0F / chance ? Stream.of(pos) : Stream.empty();
    }

    public PlacementModifierType<?> type() {
        return RARITY_FILTER;
    }
}
