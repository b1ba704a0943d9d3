/*
 * Each test writes TOML files under a temporary game directory, starts a server through ServerRun,
 * and reads back the block summaries, placer names and counts of the generated chunks. Many tests
 * start more than once against the same directory and change one setting with ServerRun.set
 * between runs, so each later run inherits every earlier edit. start() rewrites general.toml each
 * time, while a bare ServerRun.start keeps whatever general.toml already holds. Tests then compare
 * counts across runs instead of against fixed numbers.
 */
package dev.lorlazo.oredistribution.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 9 to 16: chunks decorated by the stand-in server through the mod's mixins and generators. */
class WorldGenerationTest {
    /**
     * Dimension ids used as keys for summary, count, total and placers.
     */
    private static final String OVERWORLD = "minecraft:overworld";
    private static final String NETHER = "minecraft:the_nether";

    /**
     * JUnit gives each test its own empty directory, so config edits never carry over from one
     * test to another.
     */
    @TempDir
    Path game;

    /** Layouts follow the world seed, and only the standard veins run unless a test turns mega on. */
    private ServerRun start(String general) throws Exception {
        // mega_enabled = false is added only when the caller's text does not mention it. TOML
        // rejects a key written twice, so this lets a test turn mega on itself.
        ServerRun.write(game, "config/oredistribution/general.toml",
                "[general]\nsecret_salt_enabled = false\n" + (general.contains("mega_enabled") ? "" : "mega_enabled = false\n") + general);
        ServerRun run = ServerRun.start(game);
        // A failed start fails the test, with the server output as the message.
        assertEquals(0, run.exitCode, run.output);
        return run;
    }

    /**
     * For example, "minecraft/ore_copper" resolves to
     * config/oredistribution/ores/minecraft/ore_copper.toml.
     */
    private Path ore(String profile) {
        return game.resolve("config/oredistribution/ores/" + profile + ".toml");
    }

    @Test
    void plannedNaturalOreIsSuppressedWhereControlled() throws Exception {
        ServerRun safe = start("");
        // Every block in the overworld summary must be placed only by the "controlled" placer.
        safe.summary(OVERWORLD).keySet().forEach(block -> assertEquals("controlled", safe.placers(OVERWORLD, block), block));
        // This run keeps the general.toml written by the first start. With the nether disabled,
        // nether gold comes from the vanilla feature again, while the overworld stays controlled.
        ServerRun.set(game.resolve("config/oredistribution/dimensions.toml"), "\"minecraft:the_nether\"", "enabled", "false");
        ServerRun netherOff = ServerRun.start(game);
        assertEquals("minecraft:ore_gold_nether", netherOff.placers(NETHER, "minecraft:nether_gold_ore"));
        assertEquals("controlled", netherOff.placers(OVERWORLD, "minecraft:coal_ore"));
        // With takeover off, iron comes from the two vanilla features, listed joined by a comma.
        ServerRun off = start("takeover_mode = \"OFF\"\n");
        assertEquals("minecraft:ore_iron_middle,minecraft:ore_iron_small", off.placers(OVERWORLD, "minecraft:iron_ore"));
    }

    @Test
    void oreFrequencyScalesReplayedSourceVeins() throws Exception {
        int once = start("").count(OVERWORLD, "minecraft:copper_ore");
        // Doubling the frequency must land within 20% of double the first run; for example, once =
        // 1000 needs 1600 < twice < 2400.
        ServerRun.set(ore("minecraft/ore_copper"), "standard", "frequency", "2.0");
        int twice = ServerRun.start(game).count(OVERWORLD, "minecraft:copper_ore");
        assertTrue(twice > 1.6 * once && twice < 2.4 * once, once + " then " + twice);
        // Zero frequency must remove both the stone and the deepslate copper variants.
        ServerRun.set(ore("minecraft/ore_copper"), "standard", "frequency", "0.0");
        ServerRun none = ServerRun.start(game);
        assertEquals(0, none.count(OVERWORLD, "minecraft:copper_ore") + none.count(OVERWORLD, "minecraft:deepslate_copper_ore"));
    }

    @Test
    void customStrategyWritesItsOutputsInItsHostsAndBand() throws Exception {
        // The copper profile now writes ancient debris into deepslate between y -40 and -20, with
        // 4 attempts of exactly 4 blocks per chunk.
        ServerRun.write(game, "config/oredistribution/ores/minecraft/ore_copper.toml", "strategy = \"CUSTOM\"\n[custom]\n"
                + "output_blocks = [\"minecraft:ancient_debris\"]\nreplace_targets = [\"minecraft:deepslate\"]\n"
                + "min_y = -40\nmax_y = -20\nattempts_per_chunk = 4.0\nmin_vein_blocks = 4\nmax_vein_blocks = 4\n");
        ServerRun run = start("");
        int[] debris = run.summary(OVERWORLD).get("minecraft:ancient_debris");
        // Summary rows hold the count at index 0 and the lowest and highest y at 1 and 2. The y
        // check allows 4 blocks of slack on each side of the band.
        assertTrue(debris[0] > 150 && debris[0] <= 400, "count " + debris[0]);
        assertTrue(debris[1] >= -44 && debris[2] <= -16, debris[1] + ".." + debris[2]);
        // The custom strategy takes the place of the copper profile's own veins, so no copper ore
        // is left.
        assertEquals(0, run.count(OVERWORLD, "minecraft:copper_ore"));
    }

    @Test
    void raisedMegaFrequencyBuildsDeposits() throws Exception {
        // Standard veins are off, so the total comes from mega deposits alone.
        int usual = start("mega_enabled = true\nstandard_enabled = false\n").total(OVERWORLD);
        // This edits general.toml in place, so mega stays on and standard stays off for the next
        // run.
        ServerRun.set(game.resolve("config/oredistribution/general.toml"), "global", "mega_frequency", "25.0");
        int raised = ServerRun.start(game).total(OVERWORLD);
        assertTrue(raised > 1000 && raised > 2 * usual, usual + " then " + raised);
    }

    @Test
    void structureProtectionKeepsControlledOreOutOfStructures() throws Exception {
        ServerRun on = start("");
        // Index 3 of a row is the value the structure tests check: with protection on, it must be
        // 0 for every block in both dimensions.
        for (String dimension : new String[]{OVERWORLD, NETHER}) {
            on.summary(dimension).forEach((block, row) -> assertEquals(0, row[3], block));
        }
        ServerRun globalOff = start("structure_protection = false\n");
        assertTrue(globalOff.summary(OVERWORLD).get("minecraft:iron_ore")[3] > 0);
        // start("") below rewrites general.toml, so global protection is back at its default and
        // only the overworld's own switch is off. The nether keeps 0.
        ServerRun.set(game.resolve("config/oredistribution/dimensions.toml"), "\"minecraft:overworld\"", "structure_protection", "false");
        ServerRun dimensionOff = start("");
        assertTrue(dimensionOff.summary(OVERWORLD).get("mekanism:tin_ore")[3] > 0);
        assertEquals(0, dimensionOff.summary(NETHER).get("minecraft:nether_gold_ore")[3]);
    }

    @Test
    void smallPlacementBudgetStopsAndWarnsOnce() throws Exception {
        // The upper bound of 500 is 20 placements for each of up to 25 chunks.
        ServerRun run = start("[budget]\nmax_block_placements_per_chunk = 20\n");
        int placed = run.total(OVERWORLD);
        assertTrue(placed > 0 && placed <= 25 * 20, "placed " + placed);
        // A split limit of -1 keeps a trailing empty piece, so the number of pieces minus one
        // equals the number of occurrences. One warning gives 2 pieces, which counts as 1.
        assertEquals(1, run.output.split("per-chunk placement budget reached in minecraft:overworld", -1).length - 1, run.output);
    }

    @Test
    void biomeOverridesApplyInTheirBiomeOnly() throws Exception {
        int everywhere = start("").count(OVERWORLD, "minecraft:copper_ore");
        // Desert zeroes standard frequency. Plains lets the nether gold profile add
        // nether_gold_ore into overworld stone outside its source biomes.
        ServerRun.write(game, "config/oredistribution/biomes.toml", "[biomes.\"minecraft:desert\"]\nactive = true\nstandard_frequency = 0.0\n"
                + "[biomes.\"minecraft:plains\"]\nactive = true\n[biomes.\"minecraft:plains\".ores.\"minecraft/ore_gold_nether\"]\n"
                + "allow_outside_source_biomes = true\nadditional_targets = [{host = \"minecraft:stone\", ore = \"minecraft:nether_gold_ore\"}]\n");
        ServerRun run = ServerRun.start(game);
        int plainsOnly = run.count(OVERWORLD, "minecraft:copper_ore");
        // Losing copper only in the desert must leave between 20% and 80% of the first count.
        assertTrue(plainsOnly > 0.2 * everywhere && plainsOnly < 0.8 * everywhere, plainsOnly + " of " + everywhere);
        int[] netherGold = run.summary(OVERWORLD).get("minecraft:nether_gold_ore");
        // Nether gold must appear in the overworld, at y 63 or below.
        assertTrue(netherGold[0] > 0 && netherGold[2] <= 63, run.output);
    }

    @Test
    void mekanismOreIsDetectedAndControlled() throws Exception {
        ServerRun run = start("");
        // Reads the mekanism tin profile from the catalog JSON written by the run.
        var tin = ServerRun.profile(ServerRun.catalog(game), "mekanism/ore_tin");
        assertEquals("builtin:generic-ore-shape", tin.get("detected_by").getAsString());
        assertTrue(tin.get("suppression_safe").getAsBoolean() && tin.get("guarded_source_replay").getAsBoolean());
        Map<String, int[]> rows = run.summary(OVERWORLD);
        assertEquals("controlled", run.placers(OVERWORLD, "mekanism:tin_ore"));
        assertTrue(rows.get("mekanism:tin_ore")[0] > 0);
        // The named mixin must not show up anywhere in the server output.
        assertFalse(run.output.contains("MekanismOreFeatureMixin"), run.output);
    }
}
