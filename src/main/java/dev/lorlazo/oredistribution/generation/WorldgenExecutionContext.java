/*
 * Keeps per-thread world generation state: a stack of dimension frames, linked through previous,
 * and a flag that code can read to see whether it runs bypassed. push and pop must be paired on
 * the same thread.
 */
package dev.lorlazo.oredistribution.generation;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class WorldgenExecutionContext {
   public record Frame(ResourceKey<Level> dimension, Frame previous) {
      public Frame(ResourceKey<Level> dimension) {
         this(dimension, null);
      }
   }

   private static final ThreadLocal<Frame> CURRENT = new ThreadLocal<>();
   private static final ThreadLocal<Boolean> BYPASS = new ThreadLocal<>();

   private WorldgenExecutionContext() {
   }

   public static void push(Frame frame) {
      // Only the frame's dimension is kept; it is linked to the current top, so any previous chain
      // the argument carries is ignored.
      CURRENT.set(new Frame(frame.dimension(), CURRENT.get()));
   }

   public static void pop() {
      Frame frame = CURRENT.get();
      // Popping the last frame clears the thread-local; popping with no frame does nothing.
      if (frame != null && frame.previous() != null) {
         CURRENT.set(frame.previous());
      } else {
         CURRENT.remove();
      }
   }

   public static Frame current() {
      return CURRENT.get();
   }

   public static boolean isBypassing() {
      return Boolean.TRUE.equals(BYPASS.get());
   }

   public static void runBypassed(Runnable action) {
      // The earlier value is restored in finally, so nested calls and actions that throw leave the
      // outer state as it was.
      Boolean previous = BYPASS.get();
      BYPASS.set(Boolean.TRUE);
      try {
         action.run();
      } finally {
         if (previous == null) {
            BYPASS.remove();
         } else {
            BYPASS.set(previous);
         }
      }
   }
}
