// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

/** A Y given as {"absolute": y}, {"above_bottom": offset} or {"below_top": offset}. */
public record VerticalAnchor(String kind, int value) {
    public static final Codec<VerticalAnchor> CODEC = Codec.of((anchor, ops) -> {
        JsonObject json = new JsonObject();
        json.addProperty(anchor.kind, anchor.value);
        return json;
    }, (json, ops) -> {
        var entry = json.getAsJsonObject().entrySet().iterator().next();
        if (!entry.getKey().matches("absolute|above_bottom|below_top")) throw new IllegalArgumentException("Unknown anchor " + entry.getKey());
        return new VerticalAnchor(entry.getKey(), entry.getValue().getAsInt());
    });

    public int resolveY(WorldGenerationContext context) {
        return switch (kind) {
            case "above_bottom" -> context.getMinGenY() + value;
            case "below_top" -> context.getMinGenY() + context.getGenDepth() - 1 - value;
            default -> value;
        };
    }
}
