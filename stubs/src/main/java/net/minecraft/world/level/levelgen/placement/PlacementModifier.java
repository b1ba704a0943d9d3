// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;

/** One step of a placed feature's chain: turns a position into zero or more positions. */
public abstract class PlacementModifier {
    private static final Map<String, Codec<? extends PlacementModifier>> TYPES = new LinkedHashMap<>();
    public static final PlacementModifierType<CountPlacement> COUNT = type("count", Codec.of((m, ops) -> {
        JsonObject json = new JsonObject();
        json.add("count", IntProvider.CODEC.write(m.count(), ops));
        return json;
    }, (json, ops) -> new CountPlacement(IntProvider.CODEC.read(json.getAsJsonObject().get("count"), ops))));
    public static final PlacementModifierType<RarityFilter> RARITY_FILTER = type("rarity_filter", Codec.of((m, ops) -> {
        JsonObject json = new JsonObject();
        json.addProperty("chance", m.chance());
        return json;
    }, (json, ops) -> new RarityFilter(json.getAsJsonObject().get("chance").getAsInt())));
    public static final PlacementModifierType<InSquarePlacement> IN_SQUARE = type("in_square",
            Codec.of((m, ops) -> new JsonObject(), (json, ops) -> new InSquarePlacement()));
    public static final PlacementModifierType<HeightRangePlacement> HEIGHT_RANGE = type("height_range", Codec.of((m, ops) -> {
        JsonObject json = new JsonObject();
        json.add("height", HeightProvider.CODEC.write(m.height(), ops));
        return json;
    }, (json, ops) -> new HeightRangePlacement(HeightProvider.CODEC.read(json.getAsJsonObject().get("height"), ops))));
    public static final PlacementModifierType<BiomeFilter> BIOME = type("biome",
            Codec.of((m, ops) -> new JsonObject(), (json, ops) -> new BiomeFilter()));

    /**
     * Only these five types decode; Minecraft registers many more placement modifier types.
     */
    public static final Codec<PlacementModifier> CODEC = Codec.dispatch("type", m -> m.type().toString(), TYPES);

    public abstract Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos);

    public abstract PlacementModifierType<?> type();

    private static <P extends PlacementModifier> PlacementModifierType<P> type(String id, Codec<P> codec) {
        TYPES.put("minecraft:" + id, codec);
        return Registry.register(BuiltInRegistries.PLACEMENT_MODIFIER_TYPE, ResourceLocation.parse(id), new PlacementModifierType<>("minecraft:" + id));
    }
}
