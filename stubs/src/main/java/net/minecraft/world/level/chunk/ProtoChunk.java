// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

/** A chunk still being generated. */
public class ProtoChunk extends ChunkAccess {
    public ProtoChunk(ChunkPos pos, int minY, int height) {
        super(pos, minY, height);
    }
}
