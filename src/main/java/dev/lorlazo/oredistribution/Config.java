/*
 * Holds no state or members, and its private constructor keeps it from being instantiated.
 */
package dev.lorlazo.oredistribution;

public final class Config {
    private Config() {}
}
