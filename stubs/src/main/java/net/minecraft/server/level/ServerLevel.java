// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.RandomState;

/** A dimension of the running server. */
public class ServerLevel extends Level {
    private final ServerChunkCache chunkSource = new ServerChunkCache(new RandomState());

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }
}
