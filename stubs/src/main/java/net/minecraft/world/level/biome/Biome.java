// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.biome;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** A biome; the stand-in reads only its "features" (one list of placed feature ids per step). */
public final class Biome {
    public static final Codec<Biome> CODEC = Codec.of((biome, ops) -> {
        JsonObject json = new JsonObject();
        JsonArray steps = new JsonArray();
        for (HolderSet<PlacedFeature> step : biome.settings.features()) {
            JsonArray ids = new JsonArray();
            // A holder with no key throws here, while vanilla's codec writes such a feature inline
            // instead of by id.
            step.forEach(h -> ids.add(h.unwrapKey().orElseThrow().location().toString()));
            steps.add(ids);
        }
        json.add("features", steps);
        return json;
    }, (json, ops) -> {
        var placed = ((RegistryOps<?>) ops).registryAccess().registryOrThrow(Registries.PLACED_FEATURE);
        List<HolderSet<PlacedFeature>> steps = new ArrayList<>();
        JsonElement features = json.getAsJsonObject().get("features");
        if (features != null) for (JsonElement step : features.getAsJsonArray()) {
            List<Holder<PlacedFeature>> holders = new ArrayList<>();
            // Each step must be a JSON array of ids here, while vanilla also accepts a "#" tag
            // reference for a step.
            for (JsonElement id : step.getAsJsonArray()) {
                holders.add(placed.getHolder(ResourceLocation.parse(id.getAsString()))
                        .orElseThrow(() -> new IllegalArgumentException("Unknown placed feature " + id.getAsString())));
            }
            steps.add(HolderSet.direct(holders));
        }
        return new Biome(new BiomeGenerationSettings(steps));
    });

    private final BiomeGenerationSettings settings;

    public Biome(BiomeGenerationSettings settings) {
        this.settings = settings;
    }

    public BiomeGenerationSettings getGenerationSettings() {
        return settings;
    }
}
