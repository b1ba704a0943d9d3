// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

/** A finished chunk seen through the proto-chunk interface; normal generation never makes one. */
public class ImposterProtoChunk extends ProtoChunk {
    public ImposterProtoChunk(ChunkPos pos, int minY, int height) {
        super(pos, minY, height);
    }
}
