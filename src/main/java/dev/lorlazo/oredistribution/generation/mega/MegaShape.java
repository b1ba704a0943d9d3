package dev.lorlazo.oredistribution.generation.mega;

/** Deposit geometries built by {@link DepositShape}. */
public enum MegaShape {
    ELLIPSOID_CLUSTER,
    BRANCHING_LODE,
    RIBBON,
    STRATIFORM,
    PIPE
}
