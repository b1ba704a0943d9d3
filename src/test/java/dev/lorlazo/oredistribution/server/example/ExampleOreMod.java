/*
 * Registers a feature type, exampleores:layered_ore, that extends OreFeature but is configured by
 * a LayerConfig record holding a block id and a size instead of an OreConfiguration. Placing it
 * sets that one block at the origin, and only when the origin is stone.
 */
package dev.lorlazo.oredistribution.server.example;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.OreFeature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.neoforged.fml.common.Mod;

/** Another mod with an ore feature type whose configuration Ore Distribution cannot read. */
@Mod("exampleores")
public class ExampleOreMod {
    public ExampleOreMod() {
        Registry.register(BuiltInRegistries.FEATURE, ResourceLocation.parse("exampleores:layered_ore"), new LayeredOreFeature());
    }

    public record LayerConfig(String block, int size) implements FeatureConfiguration {
        /**
         * The size is stored under the JSON key "layers", so a decoded config reads "layers", not
         * "size".
         */
        static final Codec<LayerConfig> CODEC = Codec.of((config, ops) -> {
            JsonObject json = new JsonObject();
            json.addProperty("block", config.block);
            json.addProperty("layers", config.size);
            return json;
        }, (json, ops) -> new LayerConfig(json.getAsJsonObject().get("block").getAsString(), json.getAsJsonObject().get("layers").getAsInt()));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final class LayeredOreFeature extends OreFeature {
        LayeredOreFeature() {
            // The raw cast is needed because OreFeature's constructor expects a codec of
            // OreConfiguration.
            super((Codec) LayerConfig.CODEC);
        }

        @Override
        public boolean place(FeaturePlaceContext context) {
            var block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(((LayerConfig) context.config()).block()));
            // The && short-circuits, so nothing is set and false is returned when the origin is
            // not stone. Flag 2 is vanilla's flag to send the change to clients.
            return context.level().getBlockState(context.origin()).is(Blocks.STONE)
                    && context.level().setBlock(context.origin(), block.defaultBlockState(), 2);
        }
    }
}
