// Plain stand-in for Mojang's DataFixerUpper ops, written from the mod's calls, not from the maker's code.
package com.mojang.serialization;

/** Marker for a serialized form; this stand-in only knows gson's JsonElement. */
public interface DynamicOps<T> {
}
