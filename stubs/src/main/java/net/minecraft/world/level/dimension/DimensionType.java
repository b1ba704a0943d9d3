// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.dimension;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

/** Only the vertical bounds are modelled. */
public record DimensionType(int minY, int height) {
    public static final Codec<DimensionType> CODEC = Codec.of((type, ops) -> {
        JsonObject json = new JsonObject();
        json.addProperty("min_y", type.minY);
        json.addProperty("height", type.height);
        return json;
    }, (json, ops) -> new DimensionType(json.getAsJsonObject().get("min_y").getAsInt(),
            json.getAsJsonObject().get("height").getAsInt()));
}
