/*
 * Holds, for one thread, the scope that decides which block writes of a single source ore
 * configuration are allowed. The constructor makes itself the thread's current scope and remembers
 * the one it replaced, and close puts that one back, so scopes nest and must close in reverse
 * order, as try-with-resources does. Feature code asks targets or consider per candidate position,
 * which charges the candidate budget before permits checks height, chunk state, structures and the
 * biome rule. Writes go through setBlock, which charges the placement budget via reserveWrite and
 * refunds it when the level reports no change. Either exhausted budget throws the shared
 * ChunkBudget.LimitReached instance.
 */
package dev.lorlazo.oredistribution.generation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ImposterProtoChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

/** Request-scoped engine authority for exactly one source ore configuration. */
public final class ScopedOrePlacement implements AutoCloseable {
   /**
    * Innermost open scope of this thread; the previous fields of open scopes link it to the outer
    * ones.
    */
   private static final ThreadLocal<ScopedOrePlacement> CURRENT = new ThreadLocal<>();

   private final ScopedOrePlacement previous;
   private final WorldGenLevel level;
   private final DimensionPlan dimension;
   private final BiomeGenerationRules rules;
   private final StructureProtectionService structures;
   private final ChunkBudget budget;
   private final Object configuration;
   private final boolean mega;
   /**
    * Config passed to the latest targets call, whether or not this scope handles it; compared by
    * identity.
    */
   private Object lastTargetConfiguration;
   /**
    * Chunks already looked up, keyed by packed chunk position; entries are added only when the
    * level is a WorldGenRegion and the lookup found a chunk.
    */
   private final Map<Long, ChunkAccess> writableChunks = new HashMap<>();

   public ScopedOrePlacement(WorldGenLevel level, DimensionPlan dimension, BiomeGenerationRules rules, StructureProtectionService structures, ChunkBudget budget, Object configuration, boolean mega) {
      // Read before CURRENT is overwritten so close can restore the outer scope.
      this.previous = CURRENT.get();
      this.level = level;
      this.dimension = dimension;
      this.rules = rules;
      this.structures = structures;
      this.budget = budget;
      this.configuration = configuration;
      this.mega = mega;
      CURRENT.set(this);
   }

   public static ScopedOrePlacement current() {
      return CURRENT.get();
   }

   public boolean handles(Object config) {
      // Identity, not equals: an equal but distinct configuration instance is not handled.
      return config == this.configuration;
   }

   public Object configuration() {
      return this.configuration;
   }

   /** Whether the most recent source-target query was made for this scope's configuration. */
   public boolean hasGuardedTargetContext() {
      return this.lastTargetConfiguration == this.configuration;
   }

   public List<OreConfiguration.TargetBlockState> targets(Object config, BlockPos pos, List<OreConfiguration.TargetBlockState> original) {
      // Recorded before the handles check so hasGuardedTargetContext always reflects the latest
      // query.
      this.lastTargetConfiguration = config;
      if (!this.handles(config)) {
         return original;
      } else {
         // An empty list gives the ore nothing to replace at this position, so rejected positions
         // place no block.
         return !this.consider(pos) ? List.of() : this.rule(pos).sourceTargets();
      }
   }

   public BiomeGenerationRules.Rule rule(BlockPos pos) {
      return this.rules.at(this.level.getBiome(pos));
   }

   public boolean consider(BlockPos pos) {
      // Every call spends one candidate, including calls whose position permits then rejects.
      if (!this.budget.nextCandidatePosition()) {
         throw ChunkBudget.LimitReached.INSTANCE;
      } else {
         return this.permits(pos);
      }
   }

   public boolean permits(BlockPos pos) {
      // Both bounds are inclusive.
      if (pos.getY() >= this.dimension.minY() && pos.getY() <= this.dimension.maxY()) {
         // Shifting by 4 turns a block coordinate into a chunk coordinate, flooring negatives: x =
         // -1 gives chunk -1, x = 15 gives chunk 0.
         long key = ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
         ChunkAccess chunk = this.writableChunks.get(key);
         // With any other kind of level nothing is cached, chunk stays null, fails the ProtoChunk
         // test below, and every position is refused.
         if (chunk == null && this.level instanceof WorldGenRegion) {
            chunk = this.level.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.EMPTY, false);
            // A null result is not cached, so the lookup is retried on the next call.
            if (chunk != null) this.writableChunks.put(key, chunk);
         }
         // Accepts only a ProtoChunk that is not an ImposterProtoChunk and whose generated status
         // is before FEATURES, then the level's own write check, then structure protection.
         if (!(chunk instanceof ProtoChunk) || chunk instanceof ImposterProtoChunk || chunk.getHighestGeneratedStatus().isOrAfter(ChunkStatus.FEATURES) || !this.level.ensureCanWrite(pos) || this.structures.isProtected(pos)) return false;
         BiomeGenerationRules.Rule local = this.rule(pos);
         // The mega flag picks which of the biome rule's permissions applies.
         return this.mega ? local.megaAllowed() : local.standardAllowed();
      } else {
         return false;
      }
   }

   public boolean reserveWrite(BlockPos pos, BlockState oldState, BlockState output) {
      // Cheap state checks run before permits, so no-op writes, writes of air and writes touching
      // a block entity neither look up chunks nor spend budget.
      if (oldState != output && !oldState.hasBlockEntity() && !output.isAir() && !output.hasBlockEntity() && this.permits(pos)) {
         if (!this.budget.nextPlacement()) throw ChunkBudget.LimitReached.INSTANCE;
         return true;
      } else {
         return false;
      }
   }

   public boolean setBlock(BlockPos pos, BlockState output) {
      // The current state is read first so reserveWrite can reject writes that would change
      // nothing.
      BlockState old = this.level.getBlockState(pos);
      if (!this.reserveWrite(pos, old, output)) return false;
      // UPDATE_CLIENTS (2) sends the change to clients without neighbour updates. A write the
      // level reports as unchanged gives its placement back.
      boolean changed = this.level.setBlock(pos, output, Block.UPDATE_CLIENTS);
      if (!changed) this.budget.refundPlacement();
      return changed;
   }

   @Override
   public void close() {
      // Removing rather than setting null leaves no value on the thread once the outermost scope
      // closes.
      if (this.previous == null) CURRENT.remove(); else CURRENT.set(this.previous);
   }
}
