/*
 * Turns a configured height value into an absolute Y: taken as given, counted up from the world
 * floor, or counted down from the top. It also parses the anchor name from config text.
 */
package dev.lorlazo.oredistribution.config;

import java.util.Locale;

public enum HeightAnchor {
    ABSOLUTE,
    ABOVE_BOTTOM,
    BELOW_TOP;

    public int resolve(int value, int minY, int maxY) {
        return switch (this) {
            case ABSOLUTE -> value;
            // Example: with minY -64 and maxY 320, value 8 gives -56 here and 312 for BELOW_TOP;
            // the result is not clamped to the range.
            case ABOVE_BOTTOM -> minY + value;
            case BELOW_TOP -> maxY - value;
        };
    }

    /**
     * Surrounding spaces and letter case are ignored; a null or unknown name returns the fallback.
     */
    public static HeightAnchor fromString(String s, HeightAnchor fallback) {
        if (s == null) {
            return fallback;
        }
        try {
            return valueOf(s.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }
}
