// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** The world as a feature sees it while a chunk is decorated. */
public interface WorldGenLevel {
    ServerLevel getLevel();

    long getSeed();

    int getMinBuildHeight();

    int getHeight();

    Holder<Biome> getBiome(BlockPos pos);

    BiomeManager getBiomeManager();

    /** Null (unless required) when the chunk is outside the region or short of the status. */
    ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean require);

    boolean ensureCanWrite(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    /** True when the block changed. */
    boolean setBlock(BlockPos pos, BlockState state, int flags);
}
