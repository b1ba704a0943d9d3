/*
 * Registers the same iron configured feature under test:ores/iron and test:ores_iron, scans the
 * world into two profiles and resolves their config paths under a temporary root.
 */
package dev.lorlazo.oredistribution.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.lorlazo.oredistribution.TestWorlds;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.levelgen.feature.Feature;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfileConfigPathsTest {
    // Guards that profiles whose paths sanitize to one file name get hashed files under _profiles, with a warning each.
    @Test
    void collidingNamesGoToHashedFiles(@TempDir Path root) throws Exception {
        var iron = TestWorlds.ore(Feature.ORE, "iron_ore");
        // Both ids sit in the plains biome, so both become profiles.
        var profiles = TestWorlds.scan(TestWorlds.world(Map.of("test:ores/iron", iron, "test:ores_iron", iron), Map.of())).profiles();
        List<String> warnings = new ArrayList<>();
        Map<String, Path> paths = ProfileConfigPaths.resolve(root, profiles, warnings);
        for (String id : List.of("test/ores/iron", "test/ores_iron")) {
            // Expected name: lowercase hex of the SHA-256 of the UTF-8 profile id, 64 characters.
            String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(id.getBytes(StandardCharsets.UTF_8)));
            // Compared against the absolute root, so resolve returns absolute paths.
            assertEquals(root.toAbsolutePath().resolve("ores/test/_profiles/" + hash + ".toml"), paths.get(id));
        }
        // One warning for each of the two colliding profiles.
        assertEquals(2, warnings.size(), warnings.toString());
    }
}
