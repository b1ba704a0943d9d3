/*
 * Holds the settings of a profile's custom table, as read by ConfigRepository.mergeCustom.
 */
package dev.lorlazo.oredistribution.config;

import java.util.List;

public record CustomOreSettings(List<String> outputBlocks, List<String> replaceTargets,
        int minY, int maxY, HeightAnchor minAnchor, HeightAnchor maxAnchor, HeightDistribution distribution,
        double attemptsPerChunk, int minVeinBlocks, int maxVeinBlocks, double airDiscardChance) {
    /**
     * List.copyOf makes both lists immutable and throws on a null list or element.
     */
    public CustomOreSettings {
        outputBlocks = List.copyOf(outputBlocks);
        replaceTargets = List.copyOf(replaceTargets);
    }

    /**
     * No output blocks, the stone replaceables tag, Y -64..64 absolute and uniform, 8 attempts,
     * veins of 4 to 9 blocks, no air discard.
     */
    public static CustomOreSettings defaults() {
        return new CustomOreSettings(List.of(), List.of("#minecraft:stone_ore_replaceables"),
                -64, 64, HeightAnchor.ABSOLUTE, HeightAnchor.ABSOLUTE, HeightDistribution.UNIFORM,
                8.0, 4, 9, 0.0);
    }
}
