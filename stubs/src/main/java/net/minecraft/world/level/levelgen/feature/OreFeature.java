// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

/** A vein of about {@code size} blocks around the origin, written straight into chunk sections. */
public class OreFeature extends Feature<OreConfiguration> {
    public OreFeature(Codec<OreConfiguration> codec) {
        super(codec);
    }

    public boolean place(FeaturePlaceContext<OreConfiguration> context) {
        return doPlace(context.level(), context.random(), context.config(), context.origin());
    }

    /**
     * Minecraft's ore feature fills overlapping spheres along a random line through the origin and
     * never tests a block twice; this stub instead tests size random points in a cube of
     * half-width cbrt(size)*0.75+0.5, so size 8 gives offsets from -2 to 2.
     */
    protected boolean doPlace(WorldGenLevel level, RandomSource random, OreConfiguration config, BlockPos origin) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        double radius = Math.cbrt(config.size) * 0.75 + 0.5;
        int placed = 0;
        for (int i = 0; i < config.size; i++) {
            pos.set(origin.getX() + offset(random, radius), origin.getY() + offset(random, radius), origin.getZ() + offset(random, radius));
            if (!level.ensureCanWrite(pos)) continue;
            ChunkAccess chunk = level.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.EMPTY, true);
            LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(pos.getY()));
            BlockState current = section.getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
            for (OreConfiguration.TargetBlockState target : config.targetStates) {
                if (canPlaceOre(current, level, random, config.discardChanceOnAirExposure, target, pos)) {
                    section.setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, target.state, false);
                    placed++;
                    break;
                }
            }
        }
        return placed > 0;
    }

    public static int offset(RandomSource random, double radius) {
        return (int) Math.round((random.nextDouble() * 2 - 1) * radius);
    }

    /** The host matches, and an air-exposed block survives the discard chance. */
    public static boolean canPlaceOre(BlockState current, WorldGenLevel level, RandomSource random, float discardChance,
                                      OreConfiguration.TargetBlockState target, BlockPos pos) {
        if (!target.target.test(current, random)) return false;
        if (discardChance <= 0 || (discardChance < 1 && random.nextFloat() >= discardChance)) return true;
        BlockPos.MutableBlockPos adjacent = new BlockPos.MutableBlockPos();
        for (Direction direction : Direction.values()) {
            if (level.getBlockState(adjacent.setWithOffset(pos, direction)).isAir()) return false;
        }
        return true;
    }
}
