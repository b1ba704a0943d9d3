// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.levelgen.placement;

public record PlacementModifierType<P extends PlacementModifier>(String id) {
    @Override
    public String toString() {
        return id;
    }
}
