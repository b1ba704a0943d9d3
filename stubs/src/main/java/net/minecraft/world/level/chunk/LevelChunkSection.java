// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** 16x16x16 block states. */
public class LevelChunkSection {
    private final ChunkAccess owner;
    private final int bottomY;
    private final BlockState[] states = new BlockState[4096];

    public LevelChunkSection(ChunkAccess owner, int bottomY) {
        this.owner = owner;
        this.bottomY = bottomY;
        Arrays.fill(states, Blocks.AIR.defaultBlockState());
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states[(y << 8) | (z << 4) | x];
    }

    /** Returns the previous state. */
    public BlockState setBlockState(int x, int y, int z, BlockState state, boolean useLocks) {
        // useLocks is ignored here, while vanilla takes the section's container lock when it is
        // true.
        int index = (y << 8) | (z << 4) | x;
        BlockState previous = states[index];
        states[index] = state;
        if (owner.featureWrites != null && previous != state) {
            String feature = ChunkGenerator.currentFeature;
            owner.featureWrites.put(BlockPos.asLong(owner.getPos().getMinBlockX() + x, bottomY + y,
                    owner.getPos().getMinBlockZ() + z), feature == null ? "controlled" : feature);
        }
        return previous;
    }
}
