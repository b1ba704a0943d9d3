package dev.lorlazo.oredistribution.config;

/** How a profile's standard veins are produced. */
public enum GenerationStrategy {
    /** Replays the source placed feature's own placement chain and vein algorithm. */
    SOURCE_COMPAT,
    /** Uses the profile's own CUSTOM outputs, hosts, height band and attempts. */
    CUSTOM
}
