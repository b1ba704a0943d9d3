// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.util.valueproviders;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import net.minecraft.util.RandomSource;

/** An int drawn from a random source: constant or uniform, in vanilla's JSON forms. */
public abstract class IntProvider {
    public static final Codec<IntProvider> CODEC = Codec.of((provider, ops) -> {
        if (provider instanceof ConstantInt constant) return new JsonPrimitive(constant.getMinValue());
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:uniform");
        json.addProperty("min_inclusive", provider.getMinValue());
        json.addProperty("max_inclusive", provider.getMaxValue());
        return json;
    }, (json, ops) -> {
        if (json.isJsonPrimitive()) return ConstantInt.of(json.getAsInt());
        JsonObject object = json.getAsJsonObject();
        return switch (object.get("type").getAsString().replace("minecraft:", "")) {
            case "constant" -> ConstantInt.of(object.get("value").getAsInt());
            case "uniform" -> UniformInt.of(object.get("min_inclusive").getAsInt(), object.get("max_inclusive").getAsInt());
            default -> throw new IllegalArgumentException("Unknown int provider " + object.get("type"));
        };
    });

    public abstract int sample(RandomSource random);

    public abstract int getMinValue();

    public abstract int getMaxValue();
}
