/*
 * Turns a placed feature's modifier list into a SourcePlacement by encoding each modifier to JSON
 * and switching on its "type" string. The pass records the count mean, the rarity chance, the
 * in-square, height and biome findings, and the types it does not model. The approximate flag is
 * set when a modifier fails to encode, when a count does not parse, or when one of the listed
 * noise or surface types appears. The expected attempts are the count mean times 1/chance.
 */
package dev.lorlazo.oredistribution.catalog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;

public final class PlacementExtractor {
  private final RegistryOps<JsonElement> ops;
  private static final int MEAN_SAMPLES = 64;

  public PlacementExtractor(RegistryAccess registryAccess) {
    this.ops = RegistryOps.create(JsonOps.INSTANCE, registryAccess);
  }

  public SourcePlacement extract(PlacedFeature placed) {
    Optional<IntProvider> countProvider = Optional.empty();
    double countMean = 1.0;
    boolean countSeen = false, inSquare = false, biome = false, approximate = false;
    Optional<HeightProvider> heightProvider = Optional.empty();
    List<String> unknown = new ArrayList<>();
    int rarity = 0;

    for (PlacementModifier modifier : placed.placement()) {
      // If a modifier cannot be encoded, its registry key is recorded in its place.
      JsonElement encoded = PlacementModifier.CODEC.encodeStart(this.ops, modifier).result().orElse(null);
      if (encoded == null || !encoded.isJsonObject()) {
        unknown.add(String.valueOf(BuiltInRegistries.PLACEMENT_MODIFIER_TYPE.getKey(modifier.type())));
        approximate = true;
        continue;
      }
      JsonObject object = encoded.getAsJsonObject();
      // A missing type becomes "" and reaches the default branch, which records nothing.
      String type = object.has("type") ? object.get("type").getAsString() : "";
      switch (type) {
        // A later rarity filter overwrites an earlier one.
        case "minecraft:rarity_filter" -> rarity = object.get("chance").getAsInt();
        // With several count modifiers, the last one sets both the provider and the mean.
        case "minecraft:count" -> {
          countSeen = true;
          countProvider = parseCount(object.get("count"));
          if (countProvider.isPresent()) {
            countMean = estimateMean(countProvider.get());
          } else {
            approximate = true;
            countMean = 1.0;
          }
        }
        case "minecraft:in_square" -> inSquare = true;
        case "minecraft:height_range" -> heightProvider = parseHeight(object.get("height"));
        case "minecraft:biome" -> biome = true;
        // These are recorded and also mark the estimate approximate.
        case "minecraft:count_on_every_layer", "minecraft:noise_threshold_count",
             "minecraft:noise_based_count", "minecraft:surface_relative_threshold_filter",
             "minecraft:surface_water_depth_filter" -> { unknown.add(type); approximate = true; }
        // These are accepted without changing the estimate or being recorded.
        case "minecraft:heightmap", "minecraft:height_range_uniform",
             "minecraft:random_offset", "minecraft:environment_scan",
             "minecraft:block_predicate_filter" -> {}
        default -> {
          // Other types are recorded but do not set approximate.
          if (!type.isEmpty()) unknown.add(type);
        }
      }
    }
    // A chance of 0 or below counts as no rarity. For example, count 16 with chance 4 gives 16 ×
    // 0.25 = 4.0, and no count with chance 4 gives 0.25.
    double rarityProbability = rarity > 0 ? 1.0 / rarity : 1.0;
    double base = (countSeen ? countMean : 1.0) * rarityProbability;
    return new SourcePlacement(base, countProvider, rarityProbability, inSquare, heightProvider, biome, approximate, unknown);
  }

  private Optional<IntProvider> parseCount(JsonElement countJson) {
    if (countJson == null) return Optional.empty();
    return IntProvider.CODEC.parse(this.ops, countJson).result();
  }

  private Optional<HeightProvider> parseHeight(JsonElement heightJson) {
    if (heightJson == null) return Optional.empty();
    return HeightProvider.CODEC.parse(this.ops, heightJson).result();
  }

  /**
   * A constant provider returns its exact value. Any other provider is averaged over 64 samples,
   * so the result is an estimate.
   */
  private static double estimateMean(IntProvider provider) {
    if (provider.getMinValue() == provider.getMaxValue()) return provider.getMinValue();
    // Fixed seed keeps the sampled estimate deterministic.
    RandomSource random = RandomSource.create(912661L);
    long total = 0;
    for (int i = 0; i < MEAN_SAMPLES; i++) total += provider.sample(random);
    return total / (double) MEAN_SAMPLES;
  }
}
