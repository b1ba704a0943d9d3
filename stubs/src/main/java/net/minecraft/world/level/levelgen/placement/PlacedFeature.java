// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/** A configured feature behind its chain of placement modifiers. */
public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature, List<PlacementModifier> placement) {
    public static final Codec<PlacedFeature> CODEC = Codec.of((placed, ops) -> {
        JsonObject json = new JsonObject();
        json.add("feature", placed.feature.unwrapKey().<JsonElement>map(k -> new com.google.gson.JsonPrimitive(k.location().toString()))
                .orElseGet(() -> ConfiguredFeature.DIRECT_CODEC.write(placed.feature.value(), ops)));
        JsonArray modifiers = new JsonArray();
        placed.placement.forEach(m -> modifiers.add(PlacementModifier.CODEC.write(m, ops)));
        json.add("placement", modifiers);
        return json;
    }, (json, ops) -> {
        JsonElement feature = json.getAsJsonObject().get("feature");
        // An id missing from the configured-feature registry throws here. Minecraft's codec gives
        // an error result for an unknown id instead of throwing.
        Holder<ConfiguredFeature<?, ?>> holder = feature.isJsonPrimitive()
                ? ((RegistryOps<?>) ops).registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE)
                        .getHolder(ResourceLocation.parse(feature.getAsString()))
                        .<Holder<ConfiguredFeature<?, ?>>>map(h -> h)
                        .orElseThrow(() -> new IllegalArgumentException("Unknown configured feature " + feature.getAsString()))
                : Holder.direct(ConfiguredFeature.DIRECT_CODEC.read(feature, ops));
        List<PlacementModifier> modifiers = new ArrayList<>();
        for (JsonElement modifier : json.getAsJsonObject().getAsJsonArray("placement")) {
            modifiers.add(PlacementModifier.CODEC.read(modifier, ops));
        }
        return new PlacedFeature(holder, List.copyOf(modifiers));
    });

    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos) {
        return placeWithContext(new PlacementContext(level, generator, Optional.empty()), random, pos);
    }

    public boolean placeWithBiomeCheck(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos) {
        return placeWithContext(new PlacementContext(level, generator, Optional.of(this)), random, pos);
    }

    private boolean placeWithContext(PlacementContext context, RandomSource random, BlockPos origin) {
        Stream<BlockPos> positions = Stream.of(origin);
        for (PlacementModifier modifier : placement) {
            positions = positions.flatMap(pos -> modifier.getPositions(context, random, pos));
        }
        boolean[] placed = {false};
        positions.forEach(pos -> placed[0] |= feature.value().place(context.getLevel(), context.generator(), random, pos));
        return placed[0];
    }
}
