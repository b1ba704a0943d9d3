package dev.lorlazo.oredistribution.catalog;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;

/**
 * Parsed source placement summary for one placed feature.
 *
 * <p>Immutable.</p>
 *
 * @param baseExpectedAttempts estimated base count times rarity probability
 * @param countProvider        parsed count provider, when known
 * @param rarityProbability    probability of one source attempt
 * @param hasInSquare          whether an in-square modifier was present
 * @param heightProvider       parsed height provider, when known
 * @param hasBiomeFilter       whether a vanilla biome predicate was present
 * @param approximate          whether an unsupported or uncertain modifier is present
 * @param unknownModifiers     unsupported modifier identifiers
 */
public record SourcePlacement(double baseExpectedAttempts, Optional<IntProvider> countProvider, double rarityProbability,
                              boolean hasInSquare, Optional<HeightProvider> heightProvider,
                              boolean hasBiomeFilter, boolean approximate,
                              List<String> unknownModifiers) {

  /**
   * The caller's list is copied. A null list or null element throws.
   */
  public SourcePlacement {
    unknownModifiers = List.copyOf(unknownModifiers);
  }

  /**
   * Fallback when nothing is known: one expected attempt, rarity 1, assumed in-square, and no
   * biome filter. It is marked approximate so callers can tell it is a guess.
   */
  public static SourcePlacement unknown() {
    return new SourcePlacement(1.0, Optional.empty(), 1.0, true, Optional.empty(), false, true, List.of());
  }
}
