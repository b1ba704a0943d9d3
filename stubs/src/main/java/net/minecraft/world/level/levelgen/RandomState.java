// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

/** The stand-in's biome sources need no climate noise, so its sampler carries nothing. */
public final class RandomState {
    private final Climate.Sampler sampler = new Climate.Sampler();

    public Climate.Sampler sampler() {
        return sampler;
    }
}
