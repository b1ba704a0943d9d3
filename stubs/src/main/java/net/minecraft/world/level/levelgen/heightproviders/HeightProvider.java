// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.levelgen.heightproviders;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

/**
 * A Y between two anchors: {@code minecraft:uniform}, or {@code minecraft:trapezoid} (the sum of
 * two uniform draws, flat across {@code plateau} blocks in the middle).
 */
public final class HeightProvider {
    public static final Codec<HeightProvider> CODEC = Codec.of((provider, ops) -> {
        JsonObject json = new JsonObject();
        json.addProperty("type", provider.trapezoid ? "minecraft:trapezoid" : "minecraft:uniform");
        json.add("min_inclusive", VerticalAnchor.CODEC.write(provider.min, ops));
        json.add("max_inclusive", VerticalAnchor.CODEC.write(provider.max, ops));
        if (provider.trapezoid) json.addProperty("plateau", provider.plateau);
        return json;
    }, (json, ops) -> {
        JsonObject object = json.getAsJsonObject();
        String type = object.get("type").getAsString().replace("minecraft:", "");
        // Only uniform and trapezoid are read; Minecraft's height provider codec also takes
        // constant, biased-to-bottom, very-biased-to-bottom and weighted-list types, and a bare
        // anchor as a constant height.
        if (!type.equals("uniform") && !type.equals("trapezoid")) throw new IllegalArgumentException("Unknown height provider " + type);
        return new HeightProvider(type.equals("trapezoid"), VerticalAnchor.CODEC.read(object.get("min_inclusive"), ops),
                VerticalAnchor.CODEC.read(object.get("max_inclusive"), ops), object.has("plateau") ? object.get("plateau").getAsInt() : 0);
    });

    private final boolean trapezoid;
    private final VerticalAnchor min;
    private final VerticalAnchor max;
    private final int plateau;

    public HeightProvider(boolean trapezoid, VerticalAnchor min, VerticalAnchor max, int plateau) {
        this.trapezoid = trapezoid;
        this.min = min;
        this.max = max;
        this.plateau = plateau;
    }

    public int sample(RandomSource random, WorldGenerationContext context) {
        int low = min.resolveY(context);
        int high = max.resolveY(context);
        if (low > high) return low;
        int span = high - low;
        if (!trapezoid || plateau >= span) return random.nextIntBetweenInclusive(low, high);
        int slope = (span - plateau) / 2;
        return low + random.nextIntBetweenInclusive(0, span - slope) + random.nextIntBetweenInclusive(0, slope);
    }
}
