package dev.lorlazo.oredistribution.api;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;

/**
 * In-process registry of {@link OreFeatureAdapter}s, probed in registration
 * order during catalog scans.
 */
public final class AdapterRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Copy-on-write lets adapters register while a scan is iterating without a concurrent
     * modification error; each loop walks a fixed snapshot.
     */
    private static final List<OreFeatureAdapter> ADAPTERS = new CopyOnWriteArrayList<>();

    private AdapterRegistry() {
    }

    public static void register(OreFeatureAdapter adapter) {
        ADAPTERS.add(adapter);
        LOGGER.info("[oredistribution] registered ore feature adapter: {}", adapter.name());
    }

    /**
     * Returns an immutable copy, so callers cannot add or remove adapters through it.
     */
    public static List<OreFeatureAdapter> adapters() {
        return List.copyOf(ADAPTERS);
    }

    /**
     * Probe registered adapters in order and return the first confident
     * detection. A throwing adapter is logged and skipped so one bad adapter
     * cannot break scanning.
     */
    public static DetectionResult detect(DetectionContext context) {
        for (OreFeatureAdapter adapter : ADAPTERS) {
            try {
                if (!adapter.supports(context)) {
                    continue;
                }
                DetectionResult result = adapter.extract(context);
                // LOW, AMBIGUOUS and NONE results do not end the search; the next adapter is
                // tried.
                if (result.detected()) {
                    // Stamp the adapter's identity and suppression safety onto the result.
                    return result.withAdapterName(adapter.name())
                            .withSuppressionSafety(adapter.canSuppressSafely());
                }
            } catch (RuntimeException e) {
                LOGGER.warn("[oredistribution] adapter {} threw during detection of {}: {}",
                        adapter.name(), context.placedFeatureId(), e.toString());
            }
        }
        // Reached when no adapter supports the feature, all returned undetected results, or all
        // threw.
        return DetectionResult.none();
    }
}
