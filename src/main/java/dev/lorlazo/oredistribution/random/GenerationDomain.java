package dev.lorlazo.oredistribution.random;

/**
 * Stable generation domains. Each domain independently owns an RNG stream
 * family so that, e.g., increasing mega ore attempts does not change the
 * acceptance roll at the same block.
 *
 * <p>The {@link #label()} values are part of the seed formula and must never
 * change once assigned.
 */
public enum GenerationDomain {
    /**
     * Every label must be distinct and must never change, because the label is hashed into every
     * seed of its domain.
     */
    STANDARD_POSITION(6000025402097225216L),
    STANDARD_SIZE(6000025414881920256L),
    STANDARD_COMPOSITION(6000025346262257664L),
    MEGA_ANCHOR(5568524198357452800L),
    MEGA_SIZE(5568524275584484608L),
    MEGA_SHAPE(5568524275566071808L),
    MEGA_COMPOSITION(5568524206964822016L),
    BIOME_ACCEPTANCE(4776436073098068291L),
    ;

    private final long label;

    GenerationDomain(long label) {
        this.label = label;
    }

    public long label() {
        return label;
    }
}
