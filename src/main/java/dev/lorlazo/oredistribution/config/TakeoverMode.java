package dev.lorlazo.oredistribution.config;

/** How much of the natural ore generation the mod takes over. */
public enum TakeoverMode {
    /** Reports only; native generation untouched. */
    OFF,
    /** Controls verified sources; unsupported ones keep native generation. */
    SAFE,
    /** Aborts startup when any source cannot be controlled safely. */
    STRICT
}
