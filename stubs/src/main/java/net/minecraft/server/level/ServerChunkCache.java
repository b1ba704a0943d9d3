// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.server.level;

import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final RandomState randomState;

    public ServerChunkCache(RandomState randomState) {
        this.randomState = randomState;
    }

    public RandomState randomState() {
        return randomState;
    }
}
