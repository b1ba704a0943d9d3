// Plain stand-in for Mojang's DataFixerUpper JsonOps, written from the mod's calls, not from the maker's code.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }
}
