// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level;

/** Handed through decoration; the stand-in's features do not place structures. */
public class StructureManager {
}
