// Plain stand-in for Minecraft, written from the mod's calls, not from the maker's code.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

/**
 * Unlike vanilla, where of() builds any pair and only the codec rejects max below min, this
 * constructor throws for max below min.
 */
public final class UniformInt extends IntProvider {
    private final int min;
    private final int max;

    private UniformInt(int min, int max) {
        if (max < min) throw new IllegalArgumentException("max_inclusive < min_inclusive");
        this.min = min;
        this.max = max;
    }

    public static UniformInt of(int min, int max) {
        return new UniformInt(min, max);
    }

    public int sample(RandomSource random) {
        return random.nextIntBetweenInclusive(min, max);
    }

    public int getMinValue() {
        return min;
    }

    public int getMaxValue() {
        return max;
    }
}
