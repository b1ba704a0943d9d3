// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.server.level;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** The 3x3 chunks around the chunk being decorated; writes are allowed one chunk around it. */
public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final long seed;
    private final ChunkPos center;
    private final Map<Long, ChunkAccess> chunks;
    private final int minY;
    private final int height;
    private final BiomeManager biomeManager;

    public WorldGenRegion(ServerLevel level, long seed, ChunkGenerator generator, ChunkPos center,
                          Map<Long, ChunkAccess> chunks, int minY, int height) {
        this.level = level;
        this.seed = seed;
        this.center = center;
        this.chunks = chunks;
        this.minY = minY;
        this.height = height;
        var sampler = level.getChunkSource().randomState().sampler();
        this.biomeManager = new BiomeManager((x, y, z) -> generator.getBiomeSource().getNoiseBiome(x, y, z, sampler));
    }

    public ServerLevel getLevel() {
        return level;
    }

    public long getSeed() {
        return seed;
    }

    public int getMinBuildHeight() {
        return minY;
    }

    public int getHeight() {
        return height;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biomeManager.getBiome(pos);
    }

    public BiomeManager getBiomeManager() {
        return biomeManager;
    }

    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean require) {
        ChunkAccess chunk = Math.abs(chunkX - center.x) <= 1 && Math.abs(chunkZ - center.z) <= 1
                ? chunks.get(ChunkPos.asLong(chunkX, chunkZ)) : null;
        if (chunk != null && !chunk.getHighestGeneratedStatus().isOrAfter(status)) chunk = null;
        if (chunk == null && require) throw new IllegalStateException("Requested chunk unavailable: " + chunkX + ", " + chunkZ);
        return chunk;
    }

    public boolean ensureCanWrite(BlockPos pos) {
        // Out-of-range chunks just give false here with no logged error, unlike Minecraft's
        // region, which logs one.
        return pos.getY() >= minY && pos.getY() < minY + height
                && getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.EMPTY, false) != null;
    }

    public BlockState getBlockState(BlockPos pos) {
        ChunkAccess chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.EMPTY, false);
        // Outside the 3x3 chunks this gives plain air, while Minecraft's region throws for a chunk
        // it does not hold.
        return chunk == null || pos.getY() < minY || pos.getY() >= minY + height
                ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!ensureCanWrite(pos)) return false;
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.EMPTY, true).setBlockState(pos, state) != state;
    }
}
