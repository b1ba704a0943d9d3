// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

/** What the mod reads of the running server: registries, world folder and seed. */
public class MinecraftServer {
    private final RegistryAccess registryAccess;
    private final Path worldDirectory;
    private final WorldData worldData;

    public MinecraftServer(RegistryAccess registryAccess, Path worldDirectory, long seed) {
        this.registryAccess = registryAccess;
        this.worldDirectory = worldDirectory;
        this.worldData = new WorldData(new WorldOptions(seed));
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDirectory.resolve(resource.id()).normalize();
    }

    public WorldData getWorldData() {
        return worldData;
    }
}
