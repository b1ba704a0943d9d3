package dev.lorlazo.oredistribution.generation.mega;

/**
 * Position-only layered hash noise for deposit membership: a coarse and a fine cell-hash layer
 * mapped to a near-uniform value. Seeded per deposit and uses no
 * {@link net.minecraft.util.RandomSource}.
 */
public final class VeinNoise {

    private static final int COARSE = 4;
    /** Weight of the coarse layer. */
    private static final double COARSE_WEIGHT = 0.72;
    private static final double FINE_WEIGHT = 0.28;

    private VeinNoise() {}

    /**
     * Near-uniform noise in [0,1] from a blend of a hash on a {@code COARSE}-block lattice and a
     * per-block hash.
     */
    public static double density(long seed, int x, int y, int z) {
        double coarse = unit(hash(seed,
                Math.floorDiv(x, COARSE), Math.floorDiv(y, COARSE), Math.floorDiv(z, COARSE)));
        // The fine layer uses a different seed from the coarse layer, so the two hashes differ
        // even where their lattice coordinates coincide.
        double fine = unit(hash(seed ^ 0x9E3779B97F4A7C15L, x, y, z));
        return uniformize(COARSE_WEIGHT * coarse + FINE_WEIGHT * fine);
    }

    /**
     * Cumulative distribution of the weighted sum of two uniform values, so the result is uniform
     * in [0,1].
     */
    private static double uniformize(double s) {
        double a = Math.max(COARSE_WEIGHT, FINE_WEIGHT);
        double b = Math.min(COARSE_WEIGHT, FINE_WEIGHT);
        if (b <= 0) return s;
        // This is the piecewise CDF of U[0,a] + U[0,b]. For example, s = 0.5 gives (0.5 - 0.14) /
        // 0.72 = 0.5.
        if (s < b) return (s * s) / (2 * a * b);
        if (s <= a) return (s - b / 2) / a;
        double inv = 1 - s;
        return 1 - (inv * inv) / (2 * a * b);
    }

    private static long hash(long seed, int x, int y, int z) {
        long h = seed;
        h ^= x * -8239701364298151041L;
        h ^= y * 58005357597L;
        h ^= z * -3811537186241244151L;
        h ^= h >>> 30;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 27;
        h *= 0x94D049BB133111EBL;
        h ^= h >>> 31;
        return h;
    }

    private static double unit(long h) {
        // The top 53 bits fill a double's mantissa, giving a value in [0, 1).
        return (h >>> 11) * 0x1.0p-53;
    }
}
