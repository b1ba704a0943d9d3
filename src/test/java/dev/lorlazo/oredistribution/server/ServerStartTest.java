/*
 * Starts the server as a separate process through ServerRun on a temporary game folder and checks
 * its exit code, console output, generated reports and config files. The helpers write datapack
 * JSON under world/datapacks/test: plainsWith replaces the plains biome's ore step, placed adds a
 * placed feature with a count of 2, in_square and biome placements, and layeredOre joins them for
 * a feature of type exampleores:layered_ore. Several tests start the server two or more times on
 * the same folder, so a later start sees files an earlier one wrote or that the test edited in
 * between.
 */
package dev.lorlazo.oredistribution.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.lorlazo.oredistribution.server.example.ExampleAdapterMod;
import dev.lorlazo.oredistribution.server.example.ExampleOreMod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 to 8 and 17: the mod started by the stand-in server as NeoForge would start it. */
class ServerStartTest {
    /**
     * The ore features plains lists by default; plainsWith appends extra ids after them.
     */
    private static final String ORES = "\"minecraft:ore_coal_lower\", \"minecraft:ore_iron_middle\", \"minecraft:ore_iron_small\", "
            + "\"minecraft:ore_gold\", \"minecraft:ore_diamond\", \"minecraft:ore_diamond_large\", \"minecraft:ore_copper\", \"mekanism:ore_tin\"";

    /**
     * JUnit gives each test its own empty folder, so configs, salts and datapacks never carry over
     * between tests.
     */
    @TempDir
    Path game;

    /** A datapack that replaces the plains biome's ore step with the built-in ores plus {@code extra}. */
    static void plainsWith(Path game, String... extra) throws Exception {
        StringBuilder ores = new StringBuilder(ORES);
        for (String id : extra) ores.append(", \"").append(id).append('"');
        // Seven step lists, of which only the seventh holds ores; the six before it are written
        // empty.
        ServerRun.write(game, "world/datapacks/test/data/minecraft/worldgen/biome/plains.json",
                "{\"features\": [[], [], [], [], [], [], [" + ores + "]]}");
    }

    static void placed(Path game, String id, String feature) throws Exception {
        // The id is split at its colon into namespace and path, so test:deep/vein is written into
        // a deep subfolder.
        String[] parts = id.split(":");
        ServerRun.write(game, "world/datapacks/test/data/" + parts[0] + "/worldgen/placed_feature/" + parts[1] + ".json",
                "{\"feature\": \"" + feature + "\", \"placement\": [{\"type\": \"minecraft:count\", \"count\": 2}, "
                        + "{\"type\": \"minecraft:in_square\"}, {\"type\": \"minecraft:biome\"}]}");
    }

    static void layeredOre(Path game) throws Exception {
        ServerRun.write(game, "world/datapacks/test/data/exampleores/worldgen/configured_feature/layered_iron.json",
                "{\"type\": \"exampleores:layered_ore\", \"config\": {\"block\": \"minecraft:iron_ore\", \"layers\": 6}}");
        // The placed feature reuses the configured feature's id, and plains then lists it in its
        // ore step.
        placed(game, "exampleores:layered_iron", "exampleores:layered_iron");
        plainsWith(game, "exampleores:layered_iron");
    }

    @Test
    void startLoadsModPublishesPlanAndWritesReports() throws Exception {
        // The locate id is misspelled, so the run must answer with the unknown-profile line just
        // before the server stops.
        ServerRun run = ServerRun.start(game, "oredistribution status\noredistribution locate minecraft/ore_iron_midle", List.of());
        assertEquals(0, run.exitCode, run.output);
        assertTrue(run.output.contains("[oredistribution] Ore Distribution loaded"), run.output);
        // Two dimensions and ten profiles are planned in SAFE, with both dimensions enabled.
        assertTrue(run.output.contains("[oredistribution] ACTIVE mode=SAFE dimensions=2 (enabled 2) profiles=10"), run.output);
        // A server start must not run the client setup.
        assertFalse(run.output.contains("client setup"));
        Path generated = game.resolve("world/serverconfig/oredistribution/generated");
        for (String file : List.of("compatibility-report.txt", "catalog.json", "unresolved-features.json", "source-defaults.json", "biomes.json")) {
            assertTrue(Files.isRegularFile(generated.resolve(file)), file);
        }
        assertTrue(Files.readString(generated.resolve("compatibility-report.txt")).contains("Plan active   : true"));
        assertTrue(run.output.contains("Ore Distribution ACTIVE, takeover mode SAFE\ncatalog: 2 dimensions, 10 profiles"), run.output);
        // Requiring the stop message right after the reply shows the unknown profile is reported
        // as the last console answer.
        assertTrue(run.output.contains("[oredistribution] unknown profile minecraft/ore_iron_midle\nServer stopped"), run.output);
    }

    @Test
    void clientModeRunsOnlyTheClientSetup() throws Exception {
        // The client option must run only the client setup, with no plan published.
        ServerRun run = ServerRun.start(game, "--client");
        assertEquals(0, run.exitCode, run.output);
        assertTrue(run.output.contains("[oredistribution] client setup (no client-side gameplay)"), run.output);
        assertFalse(run.output.contains("ACTIVE"));
    }

    @Test
    void catalogClassifiesEveryPlacedFeature() throws Exception {
        // A placed feature pointing at this no_op configured feature cannot be read as an ore, so
        // it is expected as the single LOW-confidence unresolved entry.
        ServerRun.write(game, "world/datapacks/test/data/test/worldgen/configured_feature/nothing.json", "{\"type\": \"minecraft:no_op\", \"config\": {}}");
        placed(game, "test:ore_phantom", "test:nothing");
        // This one reuses iron's configured feature but no biome lists it, so the report flags it
        // as unreferenced.
        placed(game, "test:ore_lonely", "minecraft:ore_iron");
        // Listed in plains through plainsWith, this one must get the overworld as its only
        // candidate dimension.
        placed(game, "test:gold_extra", "minecraft:ore_gold_buried");
        plainsWith(game, "test:gold_extra");
        ServerRun run = ServerRun.start(game);
        assertEquals(0, run.exitCode, run.output);
        Path generated = game.resolve("world/serverconfig/oredistribution/generated");
        JsonObject catalog = ServerRun.catalog(game);
        assertEquals("builtin:vanilla-ore", ServerRun.profile(catalog, "minecraft/ore_iron_middle").get("detected_by").getAsString());
        assertEquals("builtin:generic-ore-shape", ServerRun.profile(catalog, "mekanism/ore_tin").get("detected_by").getAsString());
        assertEquals("[\"minecraft:overworld\"]", ServerRun.profile(catalog, "test/gold_extra").get("candidate_dimensions").toString());
        assertEquals(-64, ServerRun.find(catalog.getAsJsonArray("dimensions"), "minecraft:overworld").get("min_y").getAsInt());
        // The overworld reports a height range of -64 to 319.
        assertEquals(319, ServerRun.find(catalog.getAsJsonArray("dimensions"), "minecraft:overworld").get("max_y").getAsInt());
        JsonArray unresolved = JsonParser.parseString(Files.readString(generated.resolve("unresolved-features.json"))).getAsJsonArray();
        assertEquals("LOW", ServerRun.find(unresolved, "test:ore_phantom").get("confidence").getAsString());
        // Only the phantom feature is unresolved, so the lonely and extra features were
        // classified.
        assertEquals(1, unresolved.size());
        String report = Files.readString(generated.resolve("compatibility-report.txt"));
        assertTrue(report.contains("test:ore_lonely  detected as an ore but no biome references it"), report);
        assertFalse(report.contains("quiet_spot"));
        JsonArray biomes = JsonParser.parseString(Files.readString(generated.resolve("biomes.json"))).getAsJsonArray();
        // Biomes map to the dimensions that can hold them; nether_wastes belongs only to the
        // nether.
        assertEquals("[\"minecraft:the_nether\"]", ServerRun.find(biomes, "minecraft:nether_wastes").get("possible_dimensions").toString());
    }

    @Test
    void configFilesKeepUserValuesAndWarnAboutInvalidOnes() throws Exception {
        // Two ids differing only in slash and underscore must both get their own hashed file, 64
        // lowercase hex characters long, rather than sharing one name.
        placed(game, "test:deep/vein", "minecraft:ore_iron");
        placed(game, "test:deep_vein", "minecraft:ore_iron");
        plainsWith(game, "test:deep/vein", "test:deep_vein");
        assertEquals(0, ServerRun.start(game).exitCode);
        Path root = game.resolve("config/oredistribution");
        Path iron = root.resolve("ores/minecraft/ore_iron_middle.toml");
        for (Path file : List.of(root.resolve("general.toml"), root.resolve("dimensions.toml"), root.resolve("biomes.toml"), iron)) {
            assertTrue(Files.readString(file).contains("# "), file.toString());
        }
        try (Stream<Path> hashed = Files.list(root.resolve("ores/test/_profiles"))) {
            assertEquals(2, hashed.filter(f -> f.getFileName().toString().matches("[0-9a-f]{64}\\.toml")).count());
        }
        // The negative global frequency is invalid: the run warns and uses 1.0, yet the file still
        // keeps -1.0, so a user's value is never rewritten.
        ServerRun.set(root.resolve("general.toml"), "global", "standard_frequency", "-1.0");
        // A valid per-ore frequency of 0.5 must likewise survive the restart unchanged.
        ServerRun.set(iron, "standard", "frequency", "0.5");
        ServerRun run = ServerRun.start(game);
        assertEquals(0, run.exitCode, run.output);
        assertTrue(run.output.contains("Invalid value for global.standard_frequency (-1.0); using 1.0"), run.output);
        assertTrue(Files.readString(root.resolve("general.toml")).contains("standard_frequency = -1.0"));
        assertTrue(Files.readString(iron).contains("frequency = 0.5"));
        // An unterminated table header makes parsing fail; the start must exit non-zero and leave
        // the broken file exactly as written.
        Files.writeString(root.resolve("general.toml"), "[global\n");
        ServerRun broken = ServerRun.start(game);
        assertNotEquals(0, broken.exitCode);
        assertTrue(broken.output.contains("Caused by: com.electronwill.nightconfig.core.io.ParsingException"), broken.output);
        assertEquals("[global\n", Files.readString(root.resolve("general.toml")));
    }

    @Test
    void legacyConfigImportResumesFromItsMarker() throws Exception {
        // The old config under the world's serverconfig folder sets OFF and disables gold; the
        // marker file holds its folder path, so the next start resumes the import from there.
        Path legacy = ServerRun.write(game, "world/serverconfig/oredistribution/general.toml", "[general]\ntakeover_mode = \"OFF\"\n").getParent();
        ServerRun.write(game, "world/serverconfig/oredistribution/ores/minecraft/ore_gold.toml", "enabled = false\n");
        ServerRun.write(game, "config/oredistribution/.legacy-import-in-progress", legacy.toString());
        ServerRun.write(game, "config/oredistribution/general.toml", "[general]\ntakeover_mode = \"OFF\"\n");
        ServerRun run = ServerRun.start(game);
        assertEquals(0, run.exitCode, run.output);
        assertTrue(run.output.contains("takeover mode OFF"), run.output);
        assertTrue(Files.readString(game.resolve("config/oredistribution/ores/minecraft/ore_gold.toml")).contains("enabled = false"));
        // A finished import removes the marker, so the next start does not import again.
        assertFalse(Files.exists(game.resolve("config/oredistribution/.legacy-import-in-progress")));
        // A marker pointing at a folder that does not exist must stop the start and name that
        // path.
        ServerRun.write(game, "config/oredistribution/.legacy-import-in-progress", game.resolve("gone").toString());
        ServerRun gone = ServerRun.start(game);
        assertNotEquals(0, gone.exitCode);
        assertTrue(gone.output.contains("Pending config import source is unavailable: " + game.resolve("gone")), gone.output);
    }

    @Test
    void secretSaltIsKeptAndRefusedWhenCorrupt() throws Exception {
        // The first start creates a 32-byte salt; the second keeps the same bytes and produces the
        // same summaries, compared without timing-dependent log lines.
        ServerRun first = ServerRun.start(game);
        Path salt = game.resolve("world/oredistribution/secret-salt.dat");
        byte[] bytes = Files.readAllBytes(salt);
        assertEquals(32, bytes.length);
        ServerRun second = ServerRun.start(game);
        assertArrayEquals(bytes, Files.readAllBytes(salt));
        assertEquals(first.layout(), second.layout());
        // Seven bytes is a wrong length: the plan is refused and not activated, yet the server
        // keeps running, with iron placed by the native ore_iron_middle feature.
        Files.write(salt, new byte[7]);
        ServerRun corrupt = ServerRun.start(game);
        assertTrue(corrupt.output.contains("unexpected length 7"), corrupt.output);
        assertFalse(corrupt.output.contains("ACTIVE"));
        assertTrue(corrupt.placers("minecraft:overworld", "minecraft:iron_ore").contains("minecraft:ore_iron_middle"));
    }

    @Test
    void worldSeedSaltGivesTheSameLayoutForTheSameSeedOnly() throws Exception {
        // With the secret salt off, the layout must depend only on the world seed and no salt file
        // is written.
        ServerRun.write(game, "config/oredistribution/general.toml", "[general]\nsecret_salt_enabled = false\n");
        String one = ServerRun.start(game, "--seed", "5").layout();
        String again = ServerRun.start(game, "--seed", "5").layout();
        String other = ServerRun.start(game, "--seed", "6").layout();
        assertFalse(Files.exists(game.resolve("world/oredistribution/secret-salt.dat")));
        assertFalse(one.isEmpty());
        assertEquals(one, again);
        assertNotEquals(one, other);
    }

    @Test
    void strictAbortsOnAnAmbiguousCandidate() throws Exception {
        // Only the ore mod's jar is added, without any adapter, so its layered feature cannot be
        // resolved and STRICT aborts naming it.
        layeredOre(game);
        ServerRun.write(game, "config/oredistribution/general.toml", "[general]\ntakeover_mode = \"STRICT\"\n");
        ServerRun run = ServerRun.start(game, "", List.of(ServerRun.modJar(game.resolve("ores.jar"), ExampleOreMod.class)));
        assertNotEquals(0, run.exitCode);
        assertTrue(run.output.contains("Server start aborted: STRICT takeover: 1 ore candidate(s) could not be resolved"), run.output);
        assertTrue(run.output.contains("exampleores:layered_iron (ore feature type without a readable ore configuration"), run.output);
    }

    @Test
    void emptyHeightOverrideAbortsTheStart() throws Exception {
        // The nether override's minimum of 100 lies above its maximum of 50, which must abort the
        // start and print that range.
        ServerRun.write(game, "config/oredistribution/dimensions.toml", "[\"minecraft:the_nether\"]\nmin_y_override = 100\nmax_y_override = 50\n");
        ServerRun run = ServerRun.start(game);
        assertNotEquals(0, run.exitCode);
        assertTrue(run.output.contains("Invalid generation height intersection for minecraft:the_nether: 100..50"), run.output);
    }

    @Test
    void registeredAdapterDetectsAnotherModsOre() throws Exception {
        layeredOre(game);
        // Both example jars are loaded: one adapter fails during detection without stopping the
        // rest, and the layered ore is detected by adapter:layered-ores but, lacking safe
        // suppression or replay, keeps its native generation, so its iron is still placed by
        // exampleores:layered_iron.
        ServerRun run = ServerRun.start(game, "", List.of(ServerRun.modJar(game.resolve("mods.jar"), ExampleOreMod.class, ExampleAdapterMod.class)));
        assertEquals(0, run.exitCode, run.output);
        assertTrue(run.output.contains("adapter broken threw during detection of exampleores:layered_iron"), run.output);
        assertTrue(run.output.contains("exampleores/layered_iron lacks high-confidence suppression safety or guarded source replay; native generation retained"), run.output);
        assertEquals("adapter:layered-ores", ServerRun.profile(ServerRun.catalog(game), "exampleores/layered_iron").get("detected_by").getAsString());
        assertTrue(run.placers("minecraft:overworld", "minecraft:iron_ore").contains("exampleores:layered_iron"), run.output);
    }
}
