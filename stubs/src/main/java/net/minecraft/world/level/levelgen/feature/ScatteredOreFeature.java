// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

/** Up to {@code size} single blocks spread around the origin, written through the level. */
public class ScatteredOreFeature extends Feature<OreConfiguration> {
    public ScatteredOreFeature(Codec<OreConfiguration> codec) {
        super(codec);
    }

    public boolean place(FeaturePlaceContext<OreConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        OreConfiguration config = context.config();
        BlockPos origin = context.origin();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int count = random.nextInt(config.size + 1);
        boolean placed = false;
        for (int i = 0; i < count; i++) {
            int spread = Math.min(i, 7);
            pos.set(origin.getX() + OreFeature.offset(random, spread), origin.getY() + OreFeature.offset(random, spread),
                    origin.getZ() + OreFeature.offset(random, spread));
            BlockState current = level.getBlockState(pos);
            for (OreConfiguration.TargetBlockState target : config.targetStates) {
                if (OreFeature.canPlaceOre(current, level, random, config.discardChanceOnAirExposure, target, pos)) {
                    placed |= level.setBlock(pos, target.state, 2);
                    break;
                }
            }
        }
        // Minecraft's scattered ore always returns true; this stub returns true only when a
        // setBlock call succeeded, so a draw of zero gives false.
        return placed;
    }
}
