/*
 * Records which placed ore features are switched off. Features are compared by object identity,
 * not equals, so two equal-looking instances count as separate entries. Entries are collected in
 * Builder and frozen by build().
 */
package dev.lorlazo.oredistribution.generation;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Immutable set of PlacedFeature instances whose source ore placement is
 * disabled. Membership is keyed by object identity.
 */
public final class OreSuppressionRegistry {

    private final Set<PlacedFeature> suppressed;

    private OreSuppressionRegistry(Set<PlacedFeature> suppressed) {
        this.suppressed = suppressed;
    }

    /** Mutable build phase. */
    public static final class Builder {
        private final Set<PlacedFeature> set = Collections.newSetFromMap(new IdentityHashMap<>());

        public void add(PlacedFeature placedFeature) {
            set.add(placedFeature);
        }

        public OreSuppressionRegistry build() {
            // build() copies into a new identity set, so later add calls on the builder do not
            // change a registry that was already built.
            Set<PlacedFeature> copy = Collections.newSetFromMap(new IdentityHashMap<>());
            copy.addAll(set);
            return new OreSuppressionRegistry(Collections.unmodifiableSet(copy));
        }
    }

    public boolean isSuppressed(PlacedFeature placedFeature) {
        return suppressed.contains(placedFeature);
    }

    public int size() {
        return suppressed.size();
    }
}
