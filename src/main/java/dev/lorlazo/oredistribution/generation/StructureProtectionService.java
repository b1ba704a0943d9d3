/*
 * Tells whether a block position lies inside any structure piece near the chunk being generated.
 * forChunk gathers bounding boxes of the pieces of starts in the chunk itself and of starts in
 * other chunks that the chunk references; any reference whose start cannot be read marks the whole
 * chunk as protected. isProtected answers for the origin chunk from those boxes and, for positions
 * elsewhere, builds a service for that neighbour on first use and caches it. disabled yields an
 * instance with no level and no boxes, so it protects nothing.
 */
package dev.lorlazo.oredistribution.generation;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Caches reachable structure bounding boxes for a chunk and its neighbours. */
public final class StructureProtectionService {
   private final List<BoundingBox> boxes;
   /**
    * When true, contains reports every position as protected.
    */
   private boolean unresolved;
   /**
    * Null only for the disabled instance, which makes isProtected check its own boxes only.
    */
   private WorldGenLevel level;
   /**
    * Per-neighbour services keyed by packed chunk position, built lazily by isProtected.
    */
   private final Map<Long, StructureProtectionService> neighbours = new HashMap<>();
   private long origin;

   private StructureProtectionService(List<BoundingBox> boxes) {
      this.boxes = boxes;
   }

   public static StructureProtectionService disabled() {
      return new StructureProtectionService(List.of());
   }

   public static StructureProtectionService forChunk(WorldGenLevel level, ChunkAccess chunk) {
      List<BoundingBox> boxes = new ArrayList<>();
      boolean unresolved = false;

      for (StructureStart start : chunk.getAllStarts().values()) {
         addPieces(start, boxes);
      }

      // References map each structure to the packed positions of chunks holding starts whose
      // pieces reach into this chunk.
      for (Map.Entry<Structure, LongSet> entry : chunk.getAllReferences().entrySet()) {
         Structure structure = entry.getKey();
         LongSet startChunks = entry.getValue();
         LongIterator iterator = startChunks.iterator();
         while(iterator.hasNext()) {
            long packed = iterator.nextLong();
            ChunkPos cp = new ChunkPos(packed);
            StructureStart start = startFrom(level, cp, structure);
            if (start != null) {
               addPieces(start, boxes);
            } else {
               // A referenced start that cannot be resolved makes the whole chunk protected.
               unresolved = true;
            }
         }
      }

      StructureProtectionService result = new StructureProtectionService(boxes);
      result.unresolved = unresolved;
      result.level = level;
      result.origin = chunk.getPos().toLong();
      return result;
   }

   private static StructureStart startFrom(WorldGenLevel level, ChunkPos cp, Structure structure) {
      try {
         // The false argument asks for an already existing chunk; null means none at
         // STRUCTURE_STARTS is available.
         ChunkAccess other = level.getChunk(cp.x, cp.z, ChunkStatus.STRUCTURE_STARTS, false);
         if (other == null) return null;
         StructureStart start = other.getStartForStructure(structure);
         return start != null && start.isValid() ? start : null;
      } catch (RuntimeException ignored) {
         return null;
      }
   }

   private static void addPieces(StructureStart start, List<BoundingBox> boxes) {
      // Invalid or absent starts add no boxes.
      if (start == null || !start.isValid()) return;
      for (StructurePiece piece : start.getPieces()) {
         boxes.add(piece.getBoundingBox());
      }
   }

   public boolean isProtected(BlockPos pos) {
      if (this.level == null) return contains(pos);
      long key = ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
      // Positions in the origin chunk skip the neighbour map.
      if (key == this.origin) return contains(pos);
      StructureProtectionService other = this.neighbours.get(key);
      if (other == null) {
         ChunkAccess neighbour = this.level.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.STRUCTURE_STARTS, false);
         // Unavailable neighbour chunks are treated as protected.
         if (neighbour == null) return true;
         // Built once per neighbour; a missing neighbour is not cached, so it is asked for again
         // next time.
         other = forChunk(this.level, neighbour);
         this.neighbours.put(key, other);
      }
      // contains also honours the neighbour's own unresolved flag.
      return other.contains(pos);
   }

   private boolean contains(BlockPos pos) {
      if (this.unresolved) return true;
      for (int i = 0; i < this.boxes.size(); i++) {
         if (this.boxes.get(i).isInside(pos)) return true;
      }
      return false;
   }

   public boolean isEmpty() {
      // Looks only at this chunk; positions in neighbour chunks may still be protected when this
      // is true.
      return this.boxes.isEmpty() && !this.unresolved;
   }
}
