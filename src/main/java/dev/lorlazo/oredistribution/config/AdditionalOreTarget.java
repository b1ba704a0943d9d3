/*
 * Holds one host/ore pair read from a biome profile's additional_targets array.
 */
package dev.lorlazo.oredistribution.config;

public record AdditionalOreTarget(String host, String ore) {
}
