/*
 * Produces a snapshot of the ores the server can generate by classifying every registered placed
 * feature. Each feature is tried in order: first its own ore configuration, then the adapter
 * registry, then the shape detector. The first stage that yields an ore configuration fixes the
 * confidence, the detectedBy label, the feature to replay and whether suppression is allowed. A
 * detected ore becomes a profile only when the biome index shows some biome using it; otherwise it
 * is listed as ignored. Undetected features with ore-like types or ids are kept as unresolved.
 * Apart from the registry view, each scan call rebuilds all its data.
 */
package dev.lorlazo.oredistribution.catalog;

import com.mojang.logging.LogUtils;

import dev.lorlazo.oredistribution.api.AdapterRegistry;
import dev.lorlazo.oredistribution.api.DetectionContext;
import dev.lorlazo.oredistribution.api.DetectionResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.OreFeature;
import net.minecraft.world.level.levelgen.feature.ScatteredOreFeature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.slf4j.Logger;

/**
 * Derives the ore catalog from the live server registries, the registered
 * compatibility adapters and generic shape detection. Stateless: {@link #scan}
 * re-derives a fresh {@link OreCatalogSnapshot} from a {@link RegistryAccess} view.
 */
public final class OreCatalogScanner {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Heuristic for "looks like an ore feature" by placed-feature id. */
    private static final Pattern ORE_ID_HINT = Pattern.compile("(?:^|_)ores?(?:_|$)");

    /**
     * The only field; every helper and result list of a scan lives in that call's locals.
     */
    private final RegistryAccess registryAccess;

    public OreCatalogScanner(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public OreCatalogSnapshot scan() {
        List<DimensionInfo> dimensions = scanDimensions();
        BiomeFeatureIndex index = BiomeFeatureIndex.build(registryAccess);
        PlacementExtractor placementExtractor = new PlacementExtractor(registryAccess);
        OreShapeDetector shapeDetector = new OreShapeDetector(registryAccess);

        List<OreProfile> profiles = new ArrayList<>();
        List<OreCatalogSnapshot.UnresolvedFeature> unresolved = new ArrayList<>();
        List<OreCatalogSnapshot.IgnoredFeature> ignored = new ArrayList<>();
        // Feeds only the summary log line.
        int genericDetections = 0;

        Registry<PlacedFeature> placedRegistry = registryAccess.registryOrThrow(Registries.PLACED_FEATURE);
        for (var entry : placedRegistry.entrySet()) {
            ResourceLocation placedId = entry.getKey().location();
            PlacedFeature placed = entry.getValue();
            // Unwraps the holder to the configured feature that this placed feature wraps.
            ConfiguredFeature<?, ?> configured = placed.feature().value();

            // An ore feature type (or OreConfiguration payload) that no detector can read
            // is reported as an ambiguous unresolved candidate.
            boolean oreLikeType = configured.config() instanceof OreConfiguration
                    || configured.feature() instanceof OreFeature
                    || configured.feature() instanceof ScatteredOreFeature;

            // Detection chain: first recognizer with a readable OreConfiguration wins.
            // 1. built-in vanilla; 2. compatibility adapters; 3. generic field-shape detection.
            OreConfiguration oreConfig = null;
            DetectionConfidence confidence = null;
            String detectedBy = null;
            // Starts as the original configured feature; only an adapter can swap in a different
            // one.
            ConfiguredFeature<?, ?> replayFeature = configured;
            // Only the plain vanilla ore feature classes are known to be safe to suppress.
            boolean suppressionSafe = configured.feature().getClass() == OreFeature.class
                    || configured.feature().getClass() == ScatteredOreFeature.class;
            // Built-in: a vanilla OreConfiguration payload is HIGH confidence.
            if (configured.config() instanceof OreConfiguration vanillaConfig) {
                // A subclass of the vanilla ore feature with an OreConfiguration payload still
                // lands here with HIGH confidence, but the exact-class check above leaves it
                // unsafe to suppress.
                oreConfig = vanillaConfig;
                confidence = DetectionConfidence.HIGH;
                detectedBy = "builtin:vanilla-ore";
            }
            if (oreConfig == null) {
                // AdapterRegistry skips adapters that throw and returns none when no adapter
                // detects the feature.
                DetectionResult adapted = AdapterRegistry.detect(
                        new DetectionContext(registryAccess, placedId, placed, configured));
                // A detection without an ore configuration counts as none and falls through to
                // shape detection. An accepted adapter result replaces the exact-class safety flag
                // outright.
                if (adapted.detected() && adapted.oreConfiguration() != null) {
                    oreConfig = adapted.oreConfiguration();
                    confidence = adapted.confidence();
                    detectedBy = "adapter:" + adapted.adapterName();
                    suppressionSafe = adapted.canSuppressSafely();
                    // A null replay feature keeps the original configured feature.
                    if (adapted.replayFeature() != null) {
                        replayFeature = adapted.replayFeature();
                    }
                }
            }
            if (oreConfig == null) {
                // Last resort; it runs only when neither the payload nor an adapter gave a
                // configuration.
                Optional<OreConfiguration> shaped = shapeDetector.detect(configured);
                if (shaped.isPresent()) {
                    oreConfig = shaped.get();
                    confidence = DetectionConfidence.HIGH;
                    detectedBy = "builtin:generic-ore-shape";
                    // Among shape-detected ores only Mekanism's resizable ore feature is
                    // treated as safe to suppress.
                    suppressionSafe = configured.feature().getClass().getName()
                            .equals("mekanism.common.world.ResizableOreFeature");
                    genericDetections++;
                }
            }
            // Not detected: ore-adjacent features stay exposed as unresolved with a reason;
            // anything else is simply not an ore.
            if (oreConfig == null) {
                String reason;
                DetectionConfidence unresolvedConfidence;
                // The type check takes precedence, so an ore-typed feature whose id also matches
                // the hint is AMBIGUOUS, not LOW.
                if (oreLikeType) {
                    reason = "ore feature type without a readable ore configuration; requires a compatibility adapter";
                    unresolvedConfidence = DetectionConfidence.AMBIGUOUS;
                } else if (ORE_ID_HINT.matcher(placedId.getPath()).find()) {
                    reason = "id suggests an ore but the feature does not describe itself like one";
                    unresolvedConfidence = DetectionConfidence.LOW;
                } else {
                    // Neither ore-typed nor ore-named: the feature is dropped and appears in no
                    // list.
                    continue;
                }
                unresolved.add(new OreCatalogSnapshot.UnresolvedFeature(placedId, unresolvedConfidence, reason));
                continue;
            }

            // Uses the global union, so a reference from a biome's own settings counts even when
            // no dimension generator has the feature.
            Set<ResourceLocation> containingBiomes = index.biomesFor(placedId);
            if (containingBiomes.isEmpty()) {
                ignored.add(new OreCatalogSnapshot.IgnoredFeature(placedId,
                        "detected as an ore but no biome references it; left untouched"));
                continue;
            }

            profiles.add(buildProfile(placedId, placed, replayFeature, oreConfig, confidence,
                    detectedBy, placementExtractor, containingBiomes, dimensions,
                    index.dimensionsFor(placedId), suppressionSafe));
        }

        LOGGER.info("[oredistribution] scan: {} dimensions, {} ore profiles ({} via generic shape detection), {} unresolved candidates, {} detected but unused by biomes",
                dimensions.size(), profiles.size(), genericDetections, unresolved.size(), ignored.size());

        // Sorting by profile id makes snapshot order independent of registry iteration order.
        profiles.sort(Comparator.comparing(OreProfile::profileId));
        return new OreCatalogSnapshot(profiles, dimensions, unresolved, ignored, index.inventory());
    }

    private OreProfile buildProfile(ResourceLocation placedId,
                                    PlacedFeature placed,
                                    ConfiguredFeature<?, ?> replayFeature,
                                    OreConfiguration oreConfig,
                                    DetectionConfidence confidence,
                                    String detectedBy,
                                    PlacementExtractor placementExtractor,
                                    Set<ResourceLocation> biomes,
                                    List<DimensionInfo> dimensions,
                                    Map<ResourceKey<Level>, Set<ResourceLocation>> dimensionToBiomes,
                                    boolean adapterSuppressionSafe) {
        // A configured feature without a registry key yields a null configured id.
        ResourceLocation configuredId = placed.feature().unwrapKey()
                .map(k -> k.location()).orElse(null);
        // A throwing placement modifier degrades only this profile to unknown placement.
        SourcePlacement placement = safeExtract(placementExtractor, placed, placedId);
        // Holds the dimensions whose generators reference the feature through at least one biome;
        // this can be empty when only biome-level settings reference it.
        Set<ResourceKey<Level>> compatibleDimensions = dimensionToBiomes.keySet();
        return new OreProfile(
                OreProfile.profileIdOf(placedId),
                placedId,
                configuredId,
                placedId.getNamespace(),
                confidence,
                detectedBy,
                placed,
                replayFeature,
                oreConfig,
                placement,
                biomes,
                compatibleDimensions,
                dimensionToBiomes,
                adapterSuppressionSafe);
    }

    /**
     * Extract the source placement, degrading to conservative {@link SourcePlacement#unknown()}
     * rather than failing the whole scan if a placement modifier throws.
     */
    private SourcePlacement safeExtract(PlacementExtractor extractor,
                                        PlacedFeature placed,
                                        ResourceLocation placedId) {
        // Only RuntimeException is caught; an Error still propagates out of scan.
        try {
            return extractor.extract(placed);
        } catch (RuntimeException e) {
            LOGGER.warn("[oredistribution] placement extraction failed for {} ({}); using conservative fallback",
                    placedId, e.toString());
            return SourcePlacement.unknown();
        }
    }

    private List<DimensionInfo> scanDimensions() {
        List<DimensionInfo> result = new ArrayList<>();
        Registry<LevelStem> stems = registryAccess.registryOrThrow(Registries.LEVEL_STEM);
        for (var entry : stems.entrySet()) {
            ResourceLocation locationId = entry.getKey().location();
            ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, locationId);
            LevelStem stem = entry.getValue();
            DimensionType type = stem.type().value();

            // maxY is inclusive. For example, minY -64 and height 384 give -64 + 384 - 1 = 319.
            int minY = type.minY();
            int maxY = minY + type.height() - 1;

            Set<ResourceLocation> biomes = new HashSet<>();
            // Same key-or-registry resolution as the biome index; biomes that resolve to no id are
            // skipped.
            for (Holder<Biome> holder : stem.generator().getBiomeSource().possibleBiomes()) {
                ResourceLocation biomeId = holder.unwrapKey()
                        .map(k -> k.location())
                        .orElseGet(() -> registryAccess.registryOrThrow(Registries.BIOME)
                                .getKey(holder.value()));
                if (biomeId != null) {
                    biomes.add(biomeId);
                }
            }

            result.add(new DimensionInfo(levelKey, minY, maxY, biomes));
        }
        // Order follows the level stem registry's iteration.
        return result;
    }

    /** Dimensions whose biome sources contain any of the given biomes. */
    private Set<ResourceKey<Level>> dimensionsContaining(Set<ResourceLocation> biomes,
                                                         List<DimensionInfo> dimensions) {
        // A dimension is added when its biome set shares any biome with the input; the inner break
        // stops at the first shared biome. Empty input returns an empty set at once.
        Set<ResourceKey<Level>> dims = new HashSet<>();
        if (biomes.isEmpty()) {
            return dims;
        }
        for (DimensionInfo dim : dimensions) {
            for (ResourceLocation biome : biomes) {
                if (dim.biomes().contains(biome)) {
                    dims.add(dim.levelKey());
                    break;
                }
            }
        }
        return dims;
    }
}
