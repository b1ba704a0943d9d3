// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Only three of Minecraft's built-in registries exist here, and first use registers this stub's
 * blocks and features.
 */
public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Feature<?>> FEATURE = new Registry<>(Registries.FEATURE);
    public static final Registry<PlacementModifierType<?>> PLACEMENT_MODIFIER_TYPE = new Registry<>(Registries.PLACEMENT_MODIFIER_TYPE);

    static {
        Blocks.bootstrap();
        Feature.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
