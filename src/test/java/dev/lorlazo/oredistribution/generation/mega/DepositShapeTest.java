/*
 * Builds stamps for every deposit shape from 100 seeds at two lengths and checks each stamp
 * against the radius clamp and against the reach bound that maxExtent gives for the same
 * parameters. The deposit is centred at (100, 20, -50), which is why the reach subtracts 100 and
 * 20 from x and y and adds 50 to z.
 */
package dev.lorlazo.oredistribution.generation.mega;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

class DepositShapeTest {
    // Guards the stamp bounds of every shape: radii clamped to maxRadius (horizontal ones at least 1), all within maxExtent, at most 256 stamps.
    @Test
    void stampsStayWithinBounds() {
        int maxRadius = 12;
        // A length of 1.4 gives short deposits; at 40 the long shapes must reach the 256-stamp cap
        // at least once over the 100 seeds.
        for (double length : new double[]{1.4, 40}) {
            double extent = DepositShape.maxExtent(1.5, 2.0, length, maxRadius, 11);
            for (MegaShape shape : MegaShape.values()) {
                int most = 0;
                for (long seed = 0; seed < 100; seed++) {
                    List<Stamp> stamps = DepositShape.build(shape, RandomSource.create(seed), 100, 20, -50, 1.5, 2.0, length, 48, maxRadius, 11);
                    assertTrue(!stamps.isEmpty() && stamps.size() <= 256, shape + " " + stamps.size());
                    most = Math.max(most, stamps.size());
                    for (Stamp s : stamps) {
                        assertTrue(s.rx() >= 1 && s.rz() >= 1 && s.ry() > 0, shape + " " + s);
                        assertTrue(Math.max(s.rx(), Math.max(s.ry(), s.rz())) <= maxRadius, shape + " " + s);
                        // Reach is a stamp's distance from the centre plus its largest radius, so
                        // a stamp whose ellipsoid pokes past the extent fails even when its centre
                        // lies inside.
                        double reach = Math.sqrt(Math.pow(s.cx() - 100, 2) + Math.pow(s.cy() - 20, 2) + Math.pow(s.cz() + 50, 2))
                                + Math.max(s.rx(), Math.max(s.ry(), s.rz()));
                        assertTrue(reach <= extent, shape + " reach " + reach + " > " + extent);
                    }
                }
                // Ellipsoid clusters and stratiform layers are exempt from having to hit the cap
                // at the long length.
                if (length > 10 && shape != MegaShape.ELLIPSOID_CLUSTER && shape != MegaShape.STRATIFORM) {
                    assertEquals(256, most, shape.name());
                }
            }
        }
    }
}
