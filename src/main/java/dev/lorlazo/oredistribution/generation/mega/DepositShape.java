/*
 * Turns a deposit center and a set of size, thickness and length multipliers into a list of
 * ellipsoid stamps, with one shape routine per deposit kind. build clamps the base radius once,
 * then hands a shared list to the chosen routine, which appends stamps until it finishes or the
 * list holds MAX_STAMPS entries. The path shapes draw a segment count from segments and advance r
 * * STEP_FACTOR per segment. maxExtent reuses these constants without randomness so callers can
 * bound how far a deposit can reach. Every random draw comes from the passed RandomSource, so the
 * same stream rebuilds the same stamps.
 */
package dev.lorlazo.oredistribution.generation.mega;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;

/** Pure shape bank: builds ellipsoid stamps around a deposit center. */
public final class DepositShape {

    /** Hard cap on the number of stamps a single deposit may produce. */
    private static final int MAX_STAMPS = 256;
    /**
     * Upper bound of the base segment count drawn in segments before lengthMult scaling; maxExtent
     * also uses it as the worst-case path length.
     */
    private static final int MAX_PATH_SEGMENTS = 22;
    /**
     * Lower bound, inclusive, of the base segment count drawn in segments.
     */
    private static final int MIN_PATH_SEGMENTS = 13;
    /**
     * Distance between successive path stamps as a fraction of the radius; for example r = 10
     * gives a 7-block step.
     */
    private static final double STEP_FACTOR = 0.7;

    private DepositShape() {}

    /**
     * Builds stamps. {@code sizeScale} scales the base radius; {@code thickness} fattens the
     * cross-section; {@code lengthMult} scales path length and branches. Every radius is clamped
     * to [1, maxRadius].
     */
    public static List<Stamp> build(MegaShape shape, RandomSource rand, int cx, int cy, int cz,
            double sizeScale, double thickness, double lengthMult, int maxBranches, int maxRadius,
            int baseRadius) {
        // Example: baseRadius 8 with sizeScale 1.5 gives 12, which is cut to maxRadius when that
        // is smaller; a product below 1 becomes 1.
        double r = clamp(baseRadius * sizeScale, 1.0, maxRadius);
        List<Stamp> stamps = new ArrayList<>();
        switch (shape) {
            case ELLIPSOID_CLUSTER -> ellipsoidCluster(stamps, rand, cx, cy, cz, r, thickness, maxRadius);
            case BRANCHING_LODE -> branchingLode(stamps, rand, cx, cy, cz, r, thickness, lengthMult, maxBranches, maxRadius);
            case RIBBON -> ribbon(stamps, rand, cx, cy, cz, r, thickness, lengthMult, maxRadius);
            case STRATIFORM -> stratiform(stamps, rand, cx, cy, cz, r, thickness, maxRadius);
            case PIPE -> pipe(stamps, rand, cx, cy, cz, r, thickness, lengthMult, maxRadius);
            // Any other shape value leaves the list empty.
            default -> { }
        }
        return stamps;
    }

    /**
     * Upper bound on the half-span (blocks) of any deposit {@link #build} can produce, derived from
     * the same multipliers. Uses no RNG.
     */
    public static double maxExtent(double sizeScale, double thickness, double lengthMult,
            int maxRadius, int maxBaseRadius) {
        // Clamped the same way as in build, so the bound uses the same radius a deposit built with
        // maxBaseRadius would get.
        double r = clamp(maxBaseRadius * sizeScale, 1.0, maxRadius);
        // Worst-case path steps at max path length + worst-case branch length + stamp body.
        double path = MAX_PATH_SEGMENTS * STEP_FACTOR * Math.max(1.0, lengthMult);
        double branch = 4.0 * Math.max(1.0, lengthMult);
        double body = 1.5 * Math.max(1.0, thickness) + 1.0;
        // Example: maxBaseRadius 11, sizeScale 1, maxRadius 16, lengthMult 1 and thickness 1 give
        // 11 * (15.4 + 4 + 2.5) = 240.9 blocks. Multipliers below 1 count as 1, so shorter or
        // thinner deposits stay inside the bound.
        return r * (path + branch + body);
    }

    /**
     * Scatters several ellipsoids around the center, offset up to ±r horizontally and ±0.6r
     * vertically. Each radius is 0.4 to 0.7 of r times thickness, clamped to [1, megaRadius], with
     * the vertical radius at 0.8 of that.
     */
    private static void ellipsoidCluster(List<Stamp> out, RandomSource rand, int cx, int cy, int cz,
            double r, double thickness, int megaRadius) {
        // nextInt(5) gives 0 to 4, so 4 to 8 stamps are placed.
        int n = 4 + rand.nextInt(5);
        for (int i = 0; i < n && out.size() < MAX_STAMPS; i++) {
            int ox = (int) Math.round((rand.nextDouble() * 2 - 1) * r);
            int oy = (int) Math.round((rand.nextDouble() * 2 - 1) * r * 0.6);
            int oz = (int) Math.round((rand.nextDouble() * 2 - 1) * r);
            double sr = clamp(r * (0.4 + rand.nextDouble() * 0.3) * thickness, 1.0, megaRadius);
            out.add(new Stamp(cx + ox, cy + oy, cz + oz, sr, sr * 0.8, sr));
        }
    }

    /**
     * Walks one trunk from the center, then lets each trunk stamp start a branch with probability
     * 0.22 until maxBranches branches exist or the stamp cap is reached.
     */
    private static void branchingLode(List<Stamp> out, RandomSource rand, int cx, int cy, int cz,
            double r, double thickness, double lengthMult, int maxBranches, int megaRadius) {
        // Scaling the vertical draw by 0.35 before normalizing makes the trunk start out mostly
        // horizontal.
        double[] dir = normalize(rand.nextDouble() * 2 - 1, (rand.nextDouble() * 2 - 1) * 0.35,
                rand.nextDouble() * 2 - 1);
        int segments = segments(rand, lengthMult);
        walk(out, rand, cx, cy, cz, dir, r, thickness, segments, megaRadius);

        int branches = 0;
        // Iterating a copy of the trunk keeps branch stamps, which walk appends to out, from
        // starting branches of their own; appending to out while iterating it would also throw
        // ConcurrentModificationException.
        List<Stamp> trunk = new ArrayList<>(out);
        for (Stamp s : trunk) {
            if (branches >= maxBranches || out.size() >= MAX_STAMPS) break;
            if (rand.nextDouble() < 0.22) {
                double[] bdir = normalize(rand.nextDouble() * 2 - 1,
                        (rand.nextDouble() * 2 - 1) * 0.5, rand.nextDouble() * 2 - 1);
                // A branch has 2 to 5 base segments scaled by lengthMult (at least 0.1) and never
                // fewer than 2; for example 4 segments at lengthMult 1.5 gives 6.
                int bseg = Math.max(2, (int) Math.round((2 + rand.nextInt(4)) * Math.max(0.1, lengthMult)));
                // Branches use three quarters of the trunk radius, so both their stamps and their
                // steps are smaller.
                walk(out, rand, s.cx(), s.cy(), s.cz(), bdir, r * 0.75, thickness, bseg, megaRadius);
                branches++;
            }
        }
    }

    /** Random walk along {@code dir}, appending small overlapping stamps. */
    private static void walk(List<Stamp> out, RandomSource rand, int sx, int sy, int sz,
            double[] dir, double r, double thickness, int segments, int megaRadius) {
        double px = sx, py = sy, pz = sz;
        double step = r * STEP_FACTOR;
        // Each pass stamps the rounded current point, then jitters the heading by up to ±0.30
        // horizontally and ±0.12 vertically, renormalizes it and advances one step. The path
        // therefore bends gradually and stays mostly level. dir is updated in place, so the
        // caller's array ends up holding the final heading.
        for (int i = 0; i < segments && out.size() < MAX_STAMPS; i++) {
            double sr = clamp(r * (0.28 + rand.nextDouble() * 0.17) * thickness, 1.0, megaRadius);
            out.add(new Stamp((int) Math.round(px), (int) Math.round(py), (int) Math.round(pz),
                    sr, sr * 0.85, sr));
            dir[0] += (rand.nextDouble() * 2 - 1) * 0.30;
            dir[1] += (rand.nextDouble() * 2 - 1) * 0.12;
            dir[2] += (rand.nextDouble() * 2 - 1) * 0.30;
            double[] n = normalize(dir[0], dir[1], dir[2]);
            dir[0] = n[0]; dir[1] = n[1]; dir[2] = n[2];
            px += dir[0] * step;
            py += dir[1] * step;
            pz += dir[2] * step;
        }
    }

    /**
     * Lays a straight horizontal line of flat stamps, with a vertical radius of 0.45 of the
     * horizontal one, centered on the deposit; only each stamp's height jitters, by up to ±0.3r.
     */
    private static void ribbon(List<Stamp> out, RandomSource rand, int cx, int cy, int cz,
            double r, double thickness, double lengthMult, int megaRadius) {
        // A zero vertical component keeps the line horizontal; if both draws are near zero,
        // normalize falls back to +x.
        double[] dir = normalize(rand.nextDouble() * 2 - 1, 0, rand.nextDouble() * 2 - 1);
        int segments = segments(rand, lengthMult);
        double step = r * STEP_FACTOR;
        // Starting half the path length behind the center centers the line on it; for example a
        // step of 7 with 16 segments starts 56 blocks back along the heading.
        double px = cx - dir[0] * step * segments * 0.5;
        double pz = cz - dir[2] * step * segments * 0.5;
        for (int i = 0; i < segments && out.size() < MAX_STAMPS; i++) {
            int oy = (int) Math.round((rand.nextDouble() * 2 - 1) * r * 0.3);
            double sr = clamp(r * 0.4 * thickness, 1.0, megaRadius);
            out.add(new Stamp((int) Math.round(px), cy + oy, (int) Math.round(pz), sr, sr * 0.45, sr));
            px += dir[0] * step;
            pz += dir[2] * step;
        }
    }

    /**
     * Builds a wide, thin sheet: one central stamp with horizontal radius 1.8r and vertical radius
     * 0.28r, each times thickness. Then 2 to 4 satellite stamps of horizontal radius 1.1r are
     * added at the same height, offset up to ±r.
     */
    private static void stratiform(List<Stamp> out, RandomSource rand, int cx, int cy, int cz,
            double r, double thickness, int megaRadius) {
        double wide = clamp(r * 1.8 * thickness, 1.0, megaRadius);
        double thin = clamp(r * 0.28 * thickness, 1.0, megaRadius);
        out.add(new Stamp(cx, cy, cz, wide, thin, wide));
        int n = 2 + rand.nextInt(3);
        for (int i = 0; i < n && out.size() < MAX_STAMPS; i++) {
            int ox = (int) Math.round((rand.nextDouble() * 2 - 1) * r);
            int oz = (int) Math.round((rand.nextDouble() * 2 - 1) * r);
            out.add(new Stamp(cx + ox, cy, cz + oz, clamp(r * 1.1 * thickness, 1.0, megaRadius), thin,
                    clamp(r * 1.1 * thickness, 1.0, megaRadius)));
        }
    }

    /**
     * Stacks equal spheres straight upward, starting half the path length below the center, with
     * each stamp shifted horizontally by up to ±0.3r.
     */
    private static void pipe(List<Stamp> out, RandomSource rand, int cx, int cy, int cz,
            double r, double thickness, double lengthMult, int megaRadius) {
        int segments = segments(rand, lengthMult);
        double step = r * STEP_FACTOR;
        double py = cy - step * segments * 0.5;
        double sr = clamp(r * 0.5 * thickness, 1.0, megaRadius);
        for (int i = 0; i < segments && out.size() < MAX_STAMPS; i++) {
            int ox = (int) Math.round((rand.nextDouble() * 2 - 1) * r * 0.3);
            int oz = (int) Math.round((rand.nextDouble() * 2 - 1) * r * 0.3);
            out.add(new Stamp(cx + ox, (int) Math.round(py), cz + oz, sr, sr, sr));
            py += step;
        }
    }

    /**
     * Example: a base of 20 at lengthMult 0.5 gives 10. A lengthMult below 0.1 counts as 0.1, so a
     * base of 13 gives 1.3, which rounds to 1 and is then raised to 3.
     */
    private static int segments(RandomSource rand, double lengthMult) {
        // The bound of 10 makes the base count 13 to 22 inclusive.
        int base = MIN_PATH_SEGMENTS + rand.nextInt(MAX_PATH_SEGMENTS - MIN_PATH_SEGMENTS + 1);
        // Clamped to [3, MAX_STAMPS].
        return Math.max(3, Math.min(MAX_STAMPS, (int) Math.round(base * Math.max(0.1, lengthMult))));
    }

    private static double[] normalize(double x, double y, double z) {
        double len = Math.sqrt(x * x + y * y + z * z);
        // A near-zero vector has no usable direction, so +x is returned instead of dividing by
        // almost zero.
        if (len < 1.0E-6) return new double[] {1, 0, 0};
        return new double[] {x / len, y / len, z / len};
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
