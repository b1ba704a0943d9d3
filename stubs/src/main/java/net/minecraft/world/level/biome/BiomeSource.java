// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.biome;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;

/**
 * Picks the biome of each quart position: {@code minecraft:fixed} (one biome) or
 * {@code minecraft:checkerboard} (squares of 2^(scale+2) quarts cycling through the list).
 */
public final class BiomeSource {
    public static final Codec<BiomeSource> CODEC = Codec.of((source, ops) -> {
        JsonObject json = new JsonObject();
        if (source.biomes.size() == 1) {
            json.addProperty("type", "minecraft:fixed");
            json.addProperty("biome", id(source.biomes.get(0)));
        } else {
            json.addProperty("type", "minecraft:checkerboard");
            JsonArray ids = new JsonArray();
            source.biomes.forEach(b -> ids.add(id(b)));
            json.add("biomes", ids);
            json.addProperty("scale", source.shift - 2);
        }
        return json;
    }, (json, ops) -> {
        var registry = ((RegistryOps<?>) ops).registryAccess().registryOrThrow(Registries.BIOME);
        JsonObject object = json.getAsJsonObject();
        List<Holder<Biome>> biomes = new ArrayList<>();
        // Any type other than fixed is read as a checkerboard here, so vanilla's multi_noise and
        // the_end sources, with their other fields, are not understood.
        boolean fixed = object.get("type").getAsString().replace("minecraft:", "").equals("fixed");
        for (var id : fixed ? List.of(object.get("biome")) : object.getAsJsonArray("biomes").asList()) {
            biomes.add(registry.getHolder(ResourceLocation.parse(id.getAsString()))
                    .orElseThrow(() -> new IllegalArgumentException("Unknown biome " + id.getAsString())));
        }
        // The scale has no 0 to 62 range check here, unlike vanilla's checkerboard codec.
        int scale = object.has("scale") ? object.get("scale").getAsInt() : 2;
        return new BiomeSource(biomes, scale + 2);
    });

    private final List<Holder<Biome>> biomes;
    private final int shift;

    public BiomeSource(List<Holder<Biome>> biomes, int shift) {
        this.biomes = List.copyOf(biomes);
        this.shift = shift;
    }

    public Set<Holder<Biome>> possibleBiomes() {
        return new LinkedHashSet<>(biomes);
    }

    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return biomes.get(Math.floorMod((quartX >> shift) + (quartZ >> shift), biomes.size()));
    }

    private static String id(Holder<Biome> biome) {
        return biome.unwrapKey().orElseThrow().location().toString();
    }
}
