/*
 * Axis-aligned ellipsoid with a center and three radii, giving a membership test and an inclusive
 * integer bounding box that callers clip and scan.
 */
package dev.lorlazo.oredistribution.generation.mega;

/** An axis-aligned ellipsoid stamp in block coordinates. {@code contains} is the blob boundary. */
public record Stamp(int cx, int cy, int cz, double rx, double ry, double rz) {

    public boolean contains(int x, int y, int z) {
        double dx = (x - cx) / rx;
        double dy = (y - cy) / ry;
        double dz = (z - cz) / rz;
        // Example: radii 4, 2, 4 contain (cx+4, cy, cz) but not (cx+3, cy+2, cz), since 9/16 + 1
        // exceeds 1.
        return dx * dx + dy * dy + dz * dz <= 1.0;
    }

    /**
     * Rounding the radii up makes the box cover every contained block; rx 2.5 gives cx-3 to cx+3.
     */
    public int minX() { return cx - (int) Math.ceil(rx); }
    public int maxX() { return cx + (int) Math.ceil(rx); }
    public int minY() { return cy - (int) Math.ceil(ry); }
    public int maxY() { return cy + (int) Math.ceil(ry); }
    public int minZ() { return cz - (int) Math.ceil(rz); }
    public int maxZ() { return cz + (int) Math.ceil(rz); }
}
