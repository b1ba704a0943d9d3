package dev.lorlazo.oredistribution.generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorlazo.oredistribution.config.SafetyBudget;

import org.junit.jupiter.api.Test;

class ChunkBudgetTest {
    // Guards that a limit admits exactly its count and the first refusal latches exhausted.
    @Test
    void limitAdmitsExactlyItsCountThenLatches() {
        ChunkBudget budget = new ChunkBudget(new SafetyBudget(4, 3, 2, 1, 1, 1, 2, 1L));
        for (int i = 0; i < 3; i++) assertTrue(budget.nextStandardAttempt());
        assertFalse(budget.exhausted());
        assertFalse(budget.nextStandardAttempt());
        assertTrue(budget.exhausted());
        assertTrue(budget.nextProfile());
        assertTrue(budget.exhausted());
    }

    // Guards that a refused placement is not counted and a refund makes room for one more.
    @Test
    void placementRefundReopensBudget() {
        ChunkBudget budget = new ChunkBudget(new SafetyBudget(4, 3, 2, 1, 1, 1, 2, 1L));
        assertTrue(budget.nextPlacement());
        assertTrue(budget.nextPlacement());
        assertFalse(budget.nextPlacement());
        assertTrue(budget.exhausted());
        assertEquals(2, budget.placements());
        budget.refundPlacement();
        assertFalse(budget.placementsExhausted());
        assertTrue(budget.nextPlacement());
        assertFalse(budget.nextPlacement());
    }
}
