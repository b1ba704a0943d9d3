// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    default int size() {
        return contents().size();
    }

    default Stream<Holder<T>> stream() {
        return contents().stream();
    }

    default boolean containsValue(T value) {
        return contents().stream().anyMatch(h -> h.value() == value);
    }

    @Override
    default Iterator<Holder<T>> iterator() {
        return contents().iterator();
    }

    static <T> HolderSet<T> direct(List<Holder<T>> holders) {
        List<Holder<T>> copy = List.copyOf(holders);
        return () -> copy;
    }

    /** A tag's members. */
    record Named<T>(TagKey<T> key, List<Holder<T>> contents) implements HolderSet<T> {
        /**
         * Fixed at construction, whereas Minecraft's Named is a class whose contents the registry
         * binds when tags load.
         */
        public Named {
            contents = List.copyOf(contents);
        }
    }
}
