/*
 * Exercises ConfigRepository.loadOrCreate against a temporary directory and the standard scanned
 * catalog. A first load writes default TOML files under an oredistribution folder. Each test then
 * edits those files as text and loads again, checking both the values in effect and the text on
 * disk. SNAPSHOT is scanned once for the class and shared by both tests.
 */
package dev.lorlazo.oredistribution.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorlazo.oredistribution.TestWorlds;
import dev.lorlazo.oredistribution.catalog.OreCatalogSnapshot;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigRepositoryTest {
    private static final OreCatalogSnapshot SNAPSHOT = TestWorlds.scan(TestWorlds.standard());
    /**
     * JUnit injects a fresh temporary directory per test, so each test starts from an empty config
     * root.
     */
    @TempDir Path dir;

    private Path root(String file) {
        // All config files live under dir/oredistribution, as in "ores/minecraft/ore_iron.toml".
        return dir.resolve("oredistribution").resolve(file);
    }

    private void edit(String file, String from, String to) throws Exception {
        String text = Files.readString(root(file));
        // Fails loudly if the default text changes, instead of letting the edit silently do
        // nothing.
        assertTrue(text.contains(from), from);
        // replaceFirst treats from as a regular expression. The dots in the values used here also
        // match the literal dots.
        Files.writeString(root(file), text.replaceFirst(from, to));
    }

    // Guards that a first load writes every default file and a second load keeps the user's edits.
    @Test
    void writesDefaultsAndKeepsUserValues() throws Exception {
        LoadedConfig first = new ConfigRepository().loadOrCreate(dir, SNAPSHOT);
        assertEquals(GeneralSettings.defaults(), first.general());
        assertTrue(first.warnings().isEmpty(), first.warnings().toString());
        // One file per profile at ores/<namespace>/<path>.toml, beside the three shared files.
        for (String file : new String[]{"general.toml", "dimensions.toml", "biomes.toml",
                "ores/minecraft/ore_iron.toml", "ores/mekanism/ore_tin.toml", "ores/test/sub_ore.toml"}) {
            assertTrue(Files.isRegularFile(root(file)), file);
        }
        edit("general.toml", "takeover_mode = \"SAFE\"", "takeover_mode = \"STRICT\"");
        edit("general.toml", "standard_frequency = 1.0", "standard_frequency = 0.5");
        // Only the first match changes, and the asserts below show it is the standard frequency,
        // leaving mega at 1.0.
        edit("ores/minecraft/ore_iron.toml", "frequency = 1.0", "frequency = 2.5");
        LoadedConfig second = new ConfigRepository().loadOrCreate(dir, SNAPSHOT);
        assertEquals(TakeoverMode.STRICT, second.general().takeoverMode());
        assertEquals(0.5, second.general().globalStandardFrequency());
        assertEquals(2.5, second.ore("minecraft/ore_iron").standardFrequency());
        assertEquals(1.0, second.ore("minecraft/ore_iron").megaFrequency());
        // The second load keeps the edited text instead of rewriting defaults.
        assertTrue(Files.readString(root("general.toml")).contains("standard_frequency = 0.5"));
    }

    // Guards that an invalid value is warned about, replaced by the default at run time and left as is on disk.
    @Test
    void invalidValuesFallBackButStayOnDisk() throws Exception {
        new ConfigRepository().loadOrCreate(dir, SNAPSHOT);
        edit("general.toml", "takeover_mode = \"SAFE\"", "takeover_mode = \"BOGUS\"");
        // Two invalid values, so exactly two warnings are expected.
        edit("general.toml", "standard_frequency = 1.0", "standard_frequency = -1");
        String edited = Files.readString(root("general.toml"));
        LoadedConfig loaded = new ConfigRepository().loadOrCreate(dir, SNAPSHOT);
        // Each bad value is replaced by its default only in the loaded settings.
        assertEquals(TakeoverMode.SAFE, loaded.general().takeoverMode());
        assertEquals(1.0, loaded.general().globalStandardFrequency());
        assertEquals(2, loaded.warnings().size(), loaded.warnings().toString());
        assertTrue(loaded.warnings().stream().anyMatch(w -> w.contains("takeover_mode")));
        assertTrue(loaded.warnings().stream().anyMatch(w -> w.contains("global.standard_frequency")));
        // The file is compared as a whole, so any rewrite on load would fail here.
        assertEquals(edited, Files.readString(root("general.toml")));
    }
}
