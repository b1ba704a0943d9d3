package dev.lorlazo.oredistribution.config;

/**
 * Per-chunk caps on generation work, which ChunkBudget counts against, together with mega limits
 * on branches, radius, vein size and scan radius in cells, and a millisecond value,
 * genTimeWarnMillis.
 */
public record SafetyBudget(
        int maxProfilesPerChunk,
        int maxStandardAttemptsPerChunk,
        int maxMegaCandidatesPerChunk,
        int maxMegaBranches,
        int maxMegaRadius,
        int maxCandidatePositionsPerChunk,
        int maxBlockPlacementsPerChunk,
        long genTimeWarnMillis,
        int maxSourceReplayPassesPerChunk,
        int maxPlacementModifierPositionsPerChunk,
        int maxMegaCellProbesPerChunk,
        int maxStandardVeinSize,
        int maxMegaScanRadiusCells
) {
    public SafetyBudget(
            int profiles,
            int standard,
            int mega,
            int branches,
            int radius,
            int candidates,
            int placements,
            long warnMillis
    ) {
        // The last five caps are fixed here: 4096 source replay passes, 200,000 placement-modifier
        // positions, 32,768 mega cell probes, vein size 64 and a scan radius of 6 cells.
        this(profiles, standard, mega, branches, radius, candidates, placements, warnMillis,
                4096, 200_000, 32_768, 64, 6);
    }

    /**
     * Only the first eight caps are set here; the other five come from the eight-argument
     * constructor.
     */
    public static SafetyBudget defaults() {
        return new SafetyBudget(
                512,
                4096,
                256,
                48,
                96,
                200_000,
                60_000,
                50L
        );
    }
}
