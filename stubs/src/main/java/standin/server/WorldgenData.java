// Plain stand-in for Minecraft's data-driven registries, written from the mod's needs, not from
// the maker's code.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * The built-in worldgen data (listed in standin/builtin/index.txt) overlaid by each datapack's
 * data/&lt;namespace&gt;/&lt;registry&gt;/&lt;path&gt;.json, a later file replacing an earlier one of the
 * same id. Block tags merge their values.
 */
final class WorldgenData {
    private static final List<String> FOLDERS = List.of("tags/block", "worldgen/configured_feature",
            "worldgen/placed_feature", "worldgen/biome", "dimension_type", "dimension");

    private WorldgenData() {
    }

    static RegistryAccess load(Path datapacks) throws IOException {
        Map<String, Map<ResourceLocation, List<JsonElement>>> files = new LinkedHashMap<>();
        FOLDERS.forEach(folder -> files.put(folder, new LinkedHashMap<>()));
        try (InputStream index = resource("index.txt")) {
            for (String file : new String(index.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                if (file.isBlank()) continue;
                try (InputStream in = resource(file.trim())) {
                    add(files, file.trim(), JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                }
            }
        }
        if (Files.isDirectory(datapacks)) {
            try (Stream<Path> packs = Files.list(datapacks)) {
                // Packs overlay one another in folder-name order here, whereas Minecraft applies
                // them in the world's enabled-pack order.
                for (Path pack : packs.sorted().toList()) {
                    Path data = pack.resolve("data");
                    // Only unpacked folders are read here: a zip datapack has no data directory
                    // under this path and is skipped, unlike Minecraft, which also loads zipped
                    // packs.
                    if (!Files.isDirectory(data)) continue;
                    try (Stream<Path> walk = Files.walk(data)) {
                        for (Path file : walk.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                            add(files, "data/" + data.relativize(file).toString().replace('\\', '/'),
                                    JsonParser.parseString(Files.readString(file)));
                        }
                    }
                }
            }
        }

        files.get("tags/block").forEach((id, versions) -> {
            List<Block> blocks = new ArrayList<>();
            for (JsonElement version : versions) {
                // Each tag file's values are always added to the earlier ones and must be plain
                // block ids; unlike Minecraft, "replace": true is ignored here, and "#tag"
                // references or object entries with "required" are not handled.
                for (JsonElement value : version.getAsJsonObject().getAsJsonArray("values")) {
                    Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(value.getAsString()));
                    if (block == null) throw new IllegalArgumentException("Unknown block " + value + " in block tag " + id);
                    if (!blocks.contains(block)) blocks.add(block);
                }
            }
            BuiltInRegistries.BLOCK.bindTag(TagKey.create(Registries.BLOCK, id), blocks);
        });
        RegistryAccess access = new RegistryAccess();
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, access);
        fill(access, ops, files.get("worldgen/configured_feature"), Registries.CONFIGURED_FEATURE, ConfiguredFeature.DIRECT_CODEC);
        fill(access, ops, files.get("worldgen/placed_feature"), Registries.PLACED_FEATURE, PlacedFeature.CODEC);
        fill(access, ops, files.get("worldgen/biome"), Registries.BIOME, Biome.CODEC);
        fill(access, ops, files.get("dimension_type"), Registries.DIMENSION_TYPE, DimensionType.CODEC);
        fill(access, ops, files.get("dimension"), Registries.LEVEL_STEM, LevelStem.CODEC);
        return access;
    }

    private static <T> void fill(RegistryAccess access, RegistryOps<JsonElement> ops, Map<ResourceLocation, List<JsonElement>> files,
                                 ResourceKey<Registry<T>> key, Codec<T> codec) {
        Registry<T> registry = access.add(new Registry<>(key));
        files.forEach((id, versions) -> {
            DataResult<T> parsed = codec.parse(ops, versions.get(versions.size() - 1));
            T value = parsed.result().orElseThrow(() -> new IllegalArgumentException(
                    "Cannot read " + key.location() + " " + id + ": " + parsed.error().orElse("")));
            Registry.register(registry, id, value);
        });
    }

    /** data/&lt;namespace&gt;/&lt;folder&gt;/&lt;path&gt;.json: files of unknown folders are ignored. */
    private static void add(Map<String, Map<ResourceLocation, List<JsonElement>>> files, String path, JsonElement json) {
        String[] parts = path.split("/", 3);
        if (parts.length < 3 || !parts[0].equals("data")) return;
        for (String folder : FOLDERS) {
            if (parts[2].startsWith(folder + "/") && parts[2].endsWith(".json")) {
                String rest = parts[2].substring(folder.length() + 1, parts[2].length() - ".json".length());
                files.get(folder).computeIfAbsent(ResourceLocation.fromNamespaceAndPath(parts[1], rest), id -> new ArrayList<>()).add(json);
                return;
            }
        }
    }

    private static InputStream resource(String name) {
        InputStream in = WorldgenData.class.getClassLoader().getResourceAsStream("standin/builtin/" + name);
        if (in == null) throw new UncheckedIOException(new IOException("Missing built-in data " + name));
        return in;
    }
}
