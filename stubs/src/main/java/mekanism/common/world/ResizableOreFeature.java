// Plain stand-in for Mekanism, written from the mod's calls (reflection and its mixin), not from the maker's code.
package mekanism.common.world;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.OreFeature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

/** An ore vein whose size comes from the config's supplier at placement time. */
public class ResizableOreFeature extends Feature<ResizableOreFeatureConfig> {
    public ResizableOreFeature() {
        super(ResizableOreFeatureConfig.CODEC);
    }

    public boolean place(FeaturePlaceContext<ResizableOreFeatureConfig> context) {
        return doPlace(context.level(), context.random(), context.config(), context.origin());
    }

    protected boolean doPlace(WorldGenLevel level, RandomSource random, ResizableOreFeatureConfig config, BlockPos origin) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int size = config.size().getAsInt();
        double radius = Math.cbrt(size) * 0.75 + 0.5;
        boolean placed = false;
        // Each of the size tries lands on a random point within radius of the origin, unlike
        // Mekanism, which runs vanilla's ore vein shape with the supplied size.
        for (int i = 0; i < size; i++) {
            pos.set(origin.getX() + OreFeature.offset(random, radius), origin.getY() + OreFeature.offset(random, radius),
                    origin.getZ() + OreFeature.offset(random, radius));
            if (!level.ensureCanWrite(pos)) continue;
            ChunkAccess chunk = level.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.EMPTY, true);
            LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(pos.getY()));
            BlockState current = section.getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
            for (OreConfiguration.TargetBlockState target : config.targetStates()) {
                if (OreFeature.canPlaceOre(current, level, random, config.discardChanceOnAirExposure(), target, pos)) {
                    section.setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, target.state, false);
                    placed = true;
                    break;
                }
            }
        }
        return placed;
    }
}
