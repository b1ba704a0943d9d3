// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.resources.ResourceLocation;

/** A structure type, known by its id. */
public record Structure(ResourceLocation id) {
}
