// Plain stand-in for Mekanism, written from the mod's calls (reflection and its mixin), not from the maker's code.
package mekanism.common.world;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

/** An ore config whose size is read through a supplier; its JSON is ore-shaped plus the vein type. */
public record ResizableOreFeatureConfig(List<OreConfiguration.TargetBlockState> targetStates, String oreVeinType,
                                        IntSupplier size, float discardChanceOnAirExposure) implements FeatureConfiguration {
    public static final Codec<ResizableOreFeatureConfig> CODEC = Codec.of((config, ops) -> {
        JsonObject json = OreConfiguration.CODEC.write(new OreConfiguration(config.targetStates,
                config.size.getAsInt(), config.discardChanceOnAirExposure), ops).getAsJsonObject();
        json.addProperty("ore_vein_type", config.oreVeinType);
        return json;
    }, (json, ops) -> {
        OreConfiguration ore = OreConfiguration.CODEC.read(json, ops);
        int size = ore.size;
        return new ResizableOreFeatureConfig(ore.targetStates, json.getAsJsonObject().get("ore_vein_type").getAsString(),
                () -> size, ore.discardChanceOnAirExposure);
    });
}
