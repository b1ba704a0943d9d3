// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public final class ConstantInt extends IntProvider {
    private final int value;

    private ConstantInt(int value) {
        this.value = value;
    }

    public static ConstantInt of(int value) {
        return new ConstantInt(value);
    }

    public int sample(RandomSource random) {
        return value;
    }

    public int getMinValue() {
        return value;
    }

    public int getMaxValue() {
        return value;
    }
}
