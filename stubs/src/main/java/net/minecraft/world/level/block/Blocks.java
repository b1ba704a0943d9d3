// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The blocks of the stand-in world: terrain, the ores of its features and one block entity. */
public final class Blocks {
    public static final Block AIR = register("air", new Block(true, false));
    public static final Block STONE = register("stone", new Block(false, false));
    public static final Block DEEPSLATE = register("deepslate", new Block(false, false));
    public static final Block NETHERRACK = register("netherrack", new Block(false, false));
    public static final Block CHEST = register("chest", new Block(false, true));

    static {
        for (String ore : new String[]{"coal", "iron", "copper", "gold", "diamond"}) {
            register(ore + "_ore", new Block(false, false));
            register("deepslate_" + ore + "_ore", new Block(false, false));
        }
        register("nether_gold_ore", new Block(false, false));
        register("ancient_debris", new Block(false, false));
        Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.parse("mekanism:tin_ore"), new Block(false, false));
        Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.parse("mekanism:deepslate_tin_ore"), new Block(false, false));
    }

    private Blocks() {
    }

    /** Touching this class registers its blocks. */
    public static void bootstrap() {
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.parse(id), block);
    }
}
