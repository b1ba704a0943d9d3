/*
 * Captures, for one catalogued ore profile, the target list and base size of its configured
 * feature, so that scaled can rebuild the same feature with only its size changed. It supports
 * three shapes: a plain OreConfiguration is rebuilt directly; a Mekanism resizable ore config is
 * read and rebuilt by reflection, matched by class name so no Mekanism type is needed at compile
 * time; anything else goes to the registered adapter whose tag matches the profile's detectedBy.
 * canGuard answers the same question ahead of time without building anything.
 */
package dev.lorlazo.oredistribution.generation;

import dev.lorlazo.oredistribution.api.AdapterRegistry;
import dev.lorlazo.oredistribution.api.OreFeatureAdapter;
import dev.lorlazo.oredistribution.catalog.OreProfile;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.OreFeature;
import net.minecraft.world.level.levelgen.feature.ScatteredOreFeature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

/** Rebuilds a catalogued source ConfiguredFeature with its original targets and a scaled size. */
public final class SourceReplayFactory {
   private final OreProfile profile;
   private final OreFeatureAdapter adapter;
   private final Constructor<?> mekanismConstructor;
   private final Object mekanismVein;
   private final Object mekanismDiscard;
   private final List<OreConfiguration.TargetBlockState> targets;
   private final int baseSize;

   public SourceReplayFactory(OreProfile profile) {
      this.profile = profile;
      // Matches the profile's detectedBy against "adapter:" plus each adapter name; the first
      // match wins and null means no adapter.
      this.adapter = AdapterRegistry.adapters().stream()
         .filter(candidate -> ("adapter:" + candidate.name()).equals(profile.detectedBy()))
         .findFirst()
         .orElse(null);

      Constructor<?> constructor = null;
      Object vein = null;
      Object discard = null;
      // Defaults taken from the profile's OreConfiguration; the Mekanism branch replaces them with
      // the values read from its own config.
      List<OreConfiguration.TargetBlockState> nativeTargets = profile.oreConfiguration().targetStates;
      int size = profile.oreConfiguration().size;
      Object cfg = profile.oreConfiguredFeature().config();

      if (isMekanism(profile.oreConfiguredFeature())) {
         try {
            Class<?> type = cfg.getClass();
            // The constructor is looked up with the accessors' return types, so it must take
            // (List, vein type, IntSupplier, discard type) in that order.
            Method targetMethod = type.getMethod("targetStates");
            Method veinMethod = type.getMethod("oreVeinType");
            Method discardMethod = type.getMethod("discardChanceOnAirExposure");
            nativeTargets = (List) targetMethod.invoke(cfg);
            // The size supplier is evaluated once here; later changes to it are not seen by
            // scaled.
            size = ((IntSupplier) type.getMethod("size").invoke(cfg)).getAsInt();
            vein = veinMethod.invoke(cfg);
            discard = discardMethod.invoke(cfg);
            constructor = type.getConstructor(List.class, veinMethod.getReturnType(), IntSupplier.class, discardMethod.getReturnType());
         } catch (ReflectiveOperationException | ClassCastException e) {
            // A config without the expected accessors or types fails at construction, not later in
            // scaled.
            throw new IllegalArgumentException("Unsupported Mekanism ore config API for " + profile.profileId(), e);
         }
      }

      this.mekanismConstructor = constructor;
      this.mekanismVein = vein;
      this.mekanismDiscard = discard;
      // Immutable copy shared by every feature that scaled builds.
      this.targets = List.copyOf(nativeTargets);
      // A negative size is clamped to 0, which makes scaled return null.
      this.baseSize = Math.max(0, size);
   }

   public static boolean isMekanism(ConfiguredFeature<?, ?> feature) {
      // Compares class names exactly, so subclasses of either Mekanism type do not match.
      return feature != null
         && feature.feature().getClass().getName().equals("mekanism.common.world.ResizableOreFeature")
         && feature.config().getClass().getName().equals("mekanism.common.world.ResizableOreFeatureConfig");
   }

   public static boolean canGuard(OreProfile profile) {
      if (!profile.canReplaySource()) {
         return false;
      }

      Class<?> type = profile.oreConfiguredFeature().feature().getClass();
      // Exact class identity, so subclasses of OreFeature or ScatteredOreFeature are not accepted
      // here.
      if ((type == OreFeature.class || type == ScatteredOreFeature.class) && profile.oreConfiguredFeature().config() instanceof OreConfiguration) {
         return true;
      }

      if (isMekanism(profile.oreConfiguredFeature())) {
         return true;
      }

      // An adapter counts only when it also reports supportsControlledSourcePlacement.
      return AdapterRegistry.adapters().stream()
         .anyMatch(candidate -> ("adapter:" + candidate.name()).equals(profile.detectedBy()) && candidate.supportsControlledSourcePlacement());
   }

   public List<OreConfiguration.TargetBlockState> targets() {
      return this.targets;
   }

   public int baseSize() {
      return this.baseSize;
   }

   @SuppressWarnings("unchecked")
   public ConfiguredFeature<?, ?> scaled(double multiplier, int limit) {
      // Null tells the caller there is no feature to place.
      if (multiplier <= 0.0 || this.baseSize == 0) {
         return null;
      } else {
         // Rounds then clamps to [1, limit], with 1 winning if limit is below 1: base 10 at 1.25
         // gives round(12.5) = 13, cut to 8 when limit is 8; base 3 at 0.1 gives round(0.3) = 0,
         // raised to 1.
         int size = (int)Math.max(1L, Math.min(limit, Math.round(this.baseSize * multiplier)));
         ConfiguredFeature<?, ?> cf = this.profile.oreConfiguredFeature();
         if (cf.config() instanceof OreConfiguration oc) {
            // Keeps the original air-exposure discard chance; only the size differs.
            return new ConfiguredFeature(cf.feature(), new OreConfiguration(this.targets, size, oc.discardChanceOnAirExposure));
         } else if (this.mekanismConstructor != null) {
            try {
               // The supplier always returns the size computed above.
               FeatureConfiguration config = (FeatureConfiguration)this.mekanismConstructor.newInstance(this.targets, this.mekanismVein, (IntSupplier)() -> size, this.mekanismDiscard);
               return new ConfiguredFeature(cf.feature(), config);
            } catch (ReflectiveOperationException e) {
               throw new IllegalArgumentException("Cannot copy source config for " + this.profile.profileId(), e);
            }
         } else if (this.adapter != null) {
            // The adapter builds the feature itself and its result is returned unchanged.
            return this.adapter.scaledSourceFeature(cf, size);
         } else {
            throw new IllegalArgumentException("No guarded source replay for " + this.profile.profileId());
         }
      }
   }
}
