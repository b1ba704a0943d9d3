// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.levelgen.feature;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** A feature type with its configuration: {"type": feature id, "config": {...}}. */
public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F feature, FC config) {
    /**
     * Unknown or unregistered feature types throw here, while Minecraft's registry dispatch codec
     * reports them as a failed DataResult.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Codec<ConfiguredFeature<?, ?>> DIRECT_CODEC = Codec.of((configured, ops) -> {
        ResourceLocation type = BuiltInRegistries.FEATURE.getKey(configured.feature());
        if (type == null) throw new IllegalArgumentException("Unregistered feature type " + configured.feature());
        JsonObject json = new JsonObject();
        json.addProperty("type", type.toString());
        json.add("config", ((Codec) configured.feature().configCodec()).write(configured.config(), ops));
        return json;
    }, (json, ops) -> {
        String type = json.getAsJsonObject().get("type").getAsString();
        Feature feature = BuiltInRegistries.FEATURE.get(ResourceLocation.parse(type));
        if (feature == null) throw new IllegalArgumentException("Unknown feature type " + type);
        return new ConfiguredFeature(feature, (FeatureConfiguration) feature.configCodec().read(json.getAsJsonObject().get("config"), ops));
    });

    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return feature.place(config, level, generator, random, origin);
    }
}
