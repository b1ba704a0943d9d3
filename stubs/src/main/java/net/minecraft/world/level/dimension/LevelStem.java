// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.dimension;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** A dimension: its type and its generator. */
public record LevelStem(Holder<DimensionType> type, ChunkGenerator generator) {
    public static final Codec<LevelStem> CODEC = Codec.of((stem, ops) -> {
        JsonObject json = new JsonObject();
        // Needs a keyed holder and reads only an id; Minecraft's codec also writes and reads an
        // inline dimension type.
        json.addProperty("type", stem.type.unwrapKey().orElseThrow().location().toString());
        json.add("generator", ChunkGenerator.CODEC.write(stem.generator, ops));
        return json;
    }, (json, ops) -> {
        JsonObject object = json.getAsJsonObject();
        String type = object.get("type").getAsString();
        Holder<DimensionType> holder = ((RegistryOps<?>) ops).registryAccess().registryOrThrow(Registries.DIMENSION_TYPE)
                .getHolder(ResourceLocation.parse(type)).orElseThrow(() -> new IllegalArgumentException("Unknown dimension type " + type));
        return new LevelStem(holder, ChunkGenerator.CODEC.read(object.get("generator"), ops));
    });
}
