// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;

/** Which host becomes which ore, the vein size (0 to 64) and the air-exposure discard chance. */
public class OreConfiguration implements FeatureConfiguration {
    public static final Codec<OreConfiguration> CODEC = Codec.of((config, ops) -> {
        JsonObject json = new JsonObject();
        JsonArray targets = new JsonArray();
        for (TargetBlockState target : config.targetStates) {
            JsonObject entry = new JsonObject();
            entry.add("target", RuleTest.CODEC.write(target.target, ops));
            entry.add("state", BlockState.CODEC.write(target.state, ops));
            targets.add(entry);
        }
        json.add("targets", targets);
        json.addProperty("size", config.size);
        json.addProperty("discard_chance_on_air_exposure", config.discardChanceOnAirExposure);
        return json;
    }, (json, ops) -> {
        JsonObject object = json.getAsJsonObject();
        List<TargetBlockState> targets = new ArrayList<>();
        for (JsonElement entry : object.getAsJsonArray("targets")) {
            targets.add(target(RuleTest.CODEC.read(entry.getAsJsonObject().get("target"), ops),
                    BlockState.CODEC.read(entry.getAsJsonObject().get("state"), ops)));
        }
        int size = object.get("size").getAsInt();
        float discard = object.get("discard_chance_on_air_exposure").getAsFloat();
        // An out-of-range size or discard chance throws here, as does a missing field. Minecraft's
        // codec checks the same ranges, 0 to 64 and 0 to 1, but reports the failure as an error
        // result instead of throwing.
        if (size < 0 || size > 64 || !(discard >= 0 && discard <= 1)) throw new IllegalArgumentException("Ore size or discard chance out of range");
        return new OreConfiguration(targets, size, discard);
    });

    public final List<TargetBlockState> targetStates;
    public final int size;
    public final float discardChanceOnAirExposure;

    public OreConfiguration(List<TargetBlockState> targetStates, int size, float discardChanceOnAirExposure) {
        this.targetStates = List.copyOf(targetStates);
        this.size = size;
        this.discardChanceOnAirExposure = discardChanceOnAirExposure;
    }

    public static TargetBlockState target(RuleTest target, BlockState state) {
        return new TargetBlockState(target, state);
    }

    public static class TargetBlockState {
        public final RuleTest target;
        public final BlockState state;

        TargetBlockState(RuleTest target, BlockState state) {
            this.target = target;
            this.state = state;
        }
    }
}
