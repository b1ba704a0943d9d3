/*
 * Holds the state one server session publishes for generation code to read: the plan, the catalog
 * snapshot and the loaded config, all in volatile static fields. Lifecycle code writes them
 * through publish, publishSessionOnly or clear, and active() is true only while a plan is set.
 */
package dev.lorlazo.oredistribution.runtime;

import dev.lorlazo.oredistribution.catalog.OreCatalogSnapshot;
import dev.lorlazo.oredistribution.config.LoadedConfig;
import dev.lorlazo.oredistribution.generation.RuntimeGenerationPlan;

/**
 * Runtime state published on server start. The plan is null when takeover is off or startup
 * failed (vanilla untouched).
 */
public final class OreDistributionRuntime {
    private static volatile RuntimeGenerationPlan plan;
    private static volatile OreCatalogSnapshot snapshot;
    private static volatile LoadedConfig config;

    private OreDistributionRuntime() {
    }

    /**
     * The plan is written last, so under volatile semantics a thread that reads the new plan also
     * sees the snapshot and config written before it.
     */
    public static void publish(RuntimeGenerationPlan newPlan, OreCatalogSnapshot newSnapshot, LoadedConfig newConfig) {
        snapshot = newSnapshot;
        config = newConfig;
        plan = newPlan;
    }

    public static void publishSessionOnly(OreCatalogSnapshot newSnapshot, LoadedConfig newConfig) {
        snapshot = newSnapshot;
        config = newConfig;
        plan = null;
    }

    public static void clear() {
        plan = null;
        snapshot = null;
        config = null;
    }

    public static RuntimeGenerationPlan plan() {
        return plan;
    }

    public static OreCatalogSnapshot snapshot() {
        return snapshot;
    }

    public static LoadedConfig config() {
        return config;
    }

    public static boolean active() {
        return plan != null;
    }
}
