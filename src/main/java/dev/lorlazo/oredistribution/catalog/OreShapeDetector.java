/*
 * Encodes a configured feature to JSON with registry-aware ops and, when its "config" object
 * carries a usable targets array, rebuilds a vanilla ore configuration from it. detect drives the
 * pipeline: oreTargets checks the array's shape, size and discardChance pick in-range values or
 * fall back to defaults, and OreConfiguration.CODEC parses the assembled object. A failure at
 * encoding, at any shape check or at the final parse yields an empty Optional rather than an
 * exception.
 */
package dev.lorlazo.oredistribution.catalog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

public final class OreShapeDetector {
  public static final int DEFAULT_SIZE = 8;
  private final RegistryOps<JsonElement> ops;

  public OreShapeDetector(RegistryAccess registryAccess) {
    this.ops = RegistryOps.create(JsonOps.INSTANCE, registryAccess);
  }
  public Optional<OreConfiguration> detect(ConfiguredFeature<?, ?> configured) {
    // A failed encode becomes null through result().orElse(null), so it is handled like a
    // non-object below.
    JsonElement encoded = ConfiguredFeature.DIRECT_CODEC.encodeStart(this.ops, configured).result().orElse(null);
    if (encoded == null || !encoded.isJsonObject()) return Optional.empty();
    JsonElement configElement = encoded.getAsJsonObject().get("config");
    if (configElement == null || !configElement.isJsonObject()) return Optional.empty();
    JsonObject config = configElement.getAsJsonObject();
    JsonArray targets = oreTargets(config);
    if (targets == null) return Optional.empty();
    // The new object holds only these three keys, so extra fields in the source config cannot
    // break the ore codec parse.
    JsonObject synthetic = new JsonObject();
    synthetic.add("targets", targets);
    synthetic.addProperty("size", size(config));
    synthetic.addProperty("discard_chance_on_air_exposure", discardChance(config));
    return OreConfiguration.CODEC.parse(this.ops, synthetic).result();
  }

  /**
   * Returns null to reject. One malformed entry rejects the whole array, and so does an empty
   * array. Entries are checked only for a "target" object with "predicate_type" and a "state"
   * object with "Name"; their values are left to the later codec parse.
   */
  static JsonArray oreTargets(JsonObject config) {
    JsonElement element = config.get("targets");
    if (element == null || !element.isJsonArray()) return null;
    JsonArray targets = element.getAsJsonArray();
    if (targets.isEmpty()) return null;
    for (JsonElement entry : targets) {
      if (!entry.isJsonObject()) return null;
      JsonObject obj = entry.getAsJsonObject();
      JsonElement target = obj.get("target");
      JsonElement state = obj.get("state");
      if (target == null || !target.isJsonObject() || !target.getAsJsonObject().has("predicate_type")) {
        return null;
      }
      if (state == null || !state.isJsonObject() || !state.getAsJsonObject().has("Name")) {
        return null;
      }
    }
    return targets;
  }

  /**
   * "size" is tried before "vein_size", and the first numeric value in 0..64 wins. For example,
   * size 100 with vein_size 10 gives 10, and neither key gives 8.
   */
  static int size(JsonObject config) {
    for (String key : new String[]{"size", "vein_size"}) {
      JsonElement element = config.get(key);
      if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
        int value = element.getAsInt();
        if (value >= 0 && value <= 64) return value;
      }
    }
    return DEFAULT_SIZE;
  }

  /**
   * A missing, non-numeric or out-of-range value (for example 1.5) falls back to 0.
   */
  private static float discardChance(JsonObject config) {
    JsonElement element = config.get("discard_chance_on_air_exposure");
    if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
      float value = element.getAsFloat();
      if (value >= 0.0F && value <= 1.0F) return value;
    }
    return 0.0F;
  }
}
