/*
 * Scans the standard test world once and checks which placed features become profiles, unresolved
 * entries and ignored entries, and what each profile records.
 */
package dev.lorlazo.oredistribution.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.lorlazo.oredistribution.TestWorlds;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class OreCatalogScannerTest {
    // Guards the sorting of placed features into profiles (with confidence and suppression safety), unresolved, ignored and dropped.
    @Test
    void sortsPlacedFeaturesByDetection() {
        OreCatalogSnapshot snapshot = TestWorlds.scan(TestWorlds.standard());
        // Profile ids swap the feature id's colon for a slash, as minecraft:ore_iron becomes
        // minecraft/ore_iron. Each value joins confidence, detector and suppression safety, so one
        // comparison checks all three.
        assertEquals(Map.of("minecraft/ore_iron", "HIGH builtin:vanilla-ore true",
                        "mekanism/ore_tin", "HIGH builtin:generic-ore-shape true",
                        "test/sub_ore", "HIGH builtin:vanilla-ore false"),
                snapshot.profiles().stream().collect(Collectors.toMap(OreProfile::profileId,
                        p -> p.confidence() + " " + p.detectedBy() + " " + p.suppressionSafe())));
        // Unresolved entries keep colon feature ids. The tree appears neither here nor among the
        // ignored entries.
        assertEquals(Map.of("test:odd_ore", DetectionConfidence.AMBIGUOUS, "test:ore_fake", DetectionConfidence.LOW),
                snapshot.unresolved().stream().collect(Collectors.toMap(u -> u.featureId().toString(),
                        OreCatalogSnapshot.UnresolvedFeature::confidence)));
        // Only the feature registered outside every biome is ignored.
        assertEquals("minecraft:ore_unused", snapshot.ignored().stream()
                .map(i -> i.featureId().toString()).collect(Collectors.joining(",")));
        OreProfile tin = snapshot.profilesById().get("mekanism/ore_tin");
        // 8 comes from tin's size supplier, carried into the profile's ore configuration.
        assertEquals(8, tin.oreConfiguration().size);
        // Plains is in the overworld alone, so that is the only candidate dimension.
        assertEquals("minecraft:overworld", tin.candidateDimensions().iterator().next().location().toString());
    }
}
