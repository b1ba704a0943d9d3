// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Ids to values in registration order, with the reverse lookup by instance and bound tags. */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, T> byKey = new LinkedHashMap<>();
    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        // An id that is already present is replaced here, and nothing is ever frozen, unlike
        // Minecraft, whose frozen registries throw on any further registration.
        V previous = registry.byId.put(id, value);
        if (previous != null) registry.ids.remove(previous);
        registry.byKey.put(ResourceKey.create(registry.key, id), value);
        registry.ids.put(value, id);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return byKey.entrySet();
    }

    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    public ResourceLocation getKey(T value) {
        return ids.get(value);
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        T value = byId.get(id);
        return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(ResourceKey.create(key, id), value));
    }

    public Holder<T> wrapAsHolder(T value) {
        ResourceLocation id = ids.get(value);
        return id == null ? Holder.direct(value) : new Holder.Reference<>(ResourceKey.create(key, id), value);
    }

    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    /** Binds (or rebinds) a tag to the given registered values. */
    public void bindTag(TagKey<T> tag, List<T> values) {
        List<Holder<T>> holders = new ArrayList<>();
        values.forEach(v -> holders.add(wrapAsHolder(v)));
        tags.put(tag, new HolderSet.Named<>(tag, holders));
    }
}
