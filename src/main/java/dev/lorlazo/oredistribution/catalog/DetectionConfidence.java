package dev.lorlazo.oredistribution.catalog;

/** How confident the scanner is that a placed feature is an ore profile. */
public enum DetectionConfidence {
    /**
     * Only HIGH and MEDIUM count as detected. Constants run from most to least confident.
     */
    HIGH,
    MEDIUM,
    /** Heuristic / name-only. */
    LOW,
    /** Looks ore-like but cannot be classified confidently. */
    AMBIGUOUS,
    /** Not a detected ore. */
    NONE;
}
