// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

/** The registries of a running server, by registry key. */
public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public <T> Registry<T> add(Registry<T> registry) {
        registries.put(registry.key(), registry);
        return registry;
    }

    @SuppressWarnings("unchecked")
    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<E>) registry;
    }
}
