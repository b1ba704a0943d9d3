/*
 * Counts the work done while generating one chunk against the SafetyBudget caps. Each next… call
 * uses one unit and reports whether it still fits; the first refusal sets an exhausted flag that
 * stays set, and markExhausted sets it too. Only block placements can be refunded; every other
 * counter only grows, so each chunk needs a new instance.
 */
package dev.lorlazo.oredistribution.generation;

import dev.lorlazo.oredistribution.config.SafetyBudget;

/** One bounded-generation budget for exactly one chunk. */
public final class ChunkBudget {
    private final SafetyBudget limits;
    private int profiles;
    private int standardAttempts;
    private int megaCandidates;
    private int candidatePositions;
    private int placements;
    private int sourcePasses;
    private int modifierPositions;
    private int megaProbes;
    /**
     * Set once any counter is refused or markExhausted runs; nothing clears it.
     */
    private boolean exhaustedReported;

    public ChunkBudget(SafetyBudget limits) {
        this.limits = limits;
    }

    /** Typed control-flow exception; deliberately not accompanied by a stack trace. */
    public static final class LimitReached extends RuntimeException {
        /**
         * One shared instance is reused for every throw.
         */
        public static final LimitReached INSTANCE = new LimitReached();

        private LimitReached() {
            // Suppression and stack-trace capture are off, so throwing it does not walk the stack.
            super("Controlled ore generation budget exhausted", null, false, false);
        }
    }

    public boolean nextProfile() {
        // The counter is incremented before the check, so with a cap of 512, calls 1 to 512 return
        // true and the 513th returns false. Later calls keep failing and keep counting.
        return accept(++profiles, limits.maxProfilesPerChunk());
    }

    public boolean nextStandardAttempt() {
        return accept(++standardAttempts, limits.maxStandardAttemptsPerChunk());
    }

    public boolean nextMegaDeposit() {
        return accept(++megaCandidates, limits.maxMegaCandidatesPerChunk());
    }

    /**
     * Reads the counter without consuming a unit; true once nextMegaDeposit has reached the cap.
     */
    public boolean megaDepositsExhausted() {
        return megaCandidates >= limits.maxMegaCandidatesPerChunk();
    }

    public boolean nextCandidatePosition() {
        return accept(++candidatePositions, limits.maxCandidatePositionsPerChunk());
    }

    public boolean nextPlacement() {
        // Unlike the other counters, placements are checked before incrementing. A refused call
        // leaves the count at the cap, and one refund makes room for exactly one more placement.
        if (placements >= limits.maxBlockPlacementsPerChunk()) {
            exhaustedReported = true;
            return false;
        }
        placements++;
        return true;
    }

    public boolean placementsExhausted() {
        return placements >= limits.maxBlockPlacementsPerChunk();
    }

    public int placements() {
        return placements;
    }

    public boolean exhausted() {
        return exhaustedReported;
    }

    public boolean nextSourcePass() {
        return accept(++sourcePasses, limits.maxSourceReplayPassesPerChunk());
    }

    public boolean nextModifierPosition() {
        return accept(++modifierPositions, limits.maxPlacementModifierPositionsPerChunk());
    }

    public boolean nextMegaProbe() {
        return accept(++megaProbes, limits.maxMegaCellProbesPerChunk());
    }

    /** Returns one placement to the budget, never going below zero. */
    public void refundPlacement() {
        if (placements > 0) {
            placements--;
        }
    }

    public void markExhausted() {
        exhaustedReported = true;
    }

    /**
     * Shared by every counter except placements; used equal to limit is still accepted.
     */
    private boolean accept(int used, int limit) {
        if (used <= limit) {
            return true;
        }
        exhaustedReported = true;
        return false;
    }
}
