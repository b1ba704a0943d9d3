// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.RegistryAccess;

/** Ops that let codecs write and read registry references by id. */
public final class RegistryOps<T> implements DynamicOps<T> {
    private final RegistryAccess registryAccess;

    private RegistryOps(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, RegistryAccess registryAccess) {
        return new RegistryOps<>(registryAccess);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
