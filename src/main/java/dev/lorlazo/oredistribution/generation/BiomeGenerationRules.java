package dev.lorlazo.oredistribution.generation;

import dev.lorlazo.oredistribution.catalog.BiomeInfo;
import dev.lorlazo.oredistribution.catalog.OreProfile;
import dev.lorlazo.oredistribution.config.AdditionalOreTarget;
import dev.lorlazo.oredistribution.config.BiomeOreSettings;
import dev.lorlazo.oredistribution.config.BiomeSettings;
import dev.lorlazo.oredistribution.config.DimensionSettings;
import dev.lorlazo.oredistribution.config.GeneralSettings;
import dev.lorlazo.oredistribution.config.GenerationStrategy;
import dev.lorlazo.oredistribution.config.LoadedConfig;
import dev.lorlazo.oredistribution.config.OreSettings;
import dev.lorlazo.oredistribution.generation.mega.DepositShape;
import dev.lorlazo.oredistribution.generation.mega.MegaVeinGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockMatchTest;
import net.minecraft.world.level.levelgen.structure.templatesystem.TagMatchTest;

/**
 * Immutable per-profile and per-dimension biome gates. Frequency and size resolve through the
 * global, dimension, profile and biome factors ({@link FrequencyMath}); a zero factor means the
 * profile does not generate in that biome. The maxima over all allowed biomes are kept for
 * callers that need the catalog-wide upper bound.
 */
public final class BiomeGenerationRules {
    /**
     * Effective multipliers for one biome; {@code additionalTargets} are the resolved extra ores
     * for an outside-source biome, and {@code sourceFeature} the scaled copy used for that biome's
     * standard passes (null when no guarded source replay is available).
     */
    public record Rule(
            boolean eligible,
            double standardFrequency,
            double standardSize,
            double megaFrequency,
            double megaSize,
            List<OreConfiguration.TargetBlockState> sourceTargets,
            List<OreConfiguration.TargetBlockState> additionalTargets,
            ConfiguredFeature<?, ?> sourceFeature
    ) {
        /**
         * Eligibility alone is not enough; a zero frequency or size turns the pass off.
         */
        public boolean standardAllowed() {
            return eligible && standardFrequency > 0 && standardSize > 0;
        }

        public boolean megaAllowed() {
            return eligible && megaFrequency > 0 && megaSize > 0;
        }
    }

    /** The disabled rule returned for biomes without an entry. */
    private static final Rule DENIED =
            new Rule(false, 0, 0, 0, 0, List.of(), List.of(), null);

    private final Map<ResourceLocation, Rule> rules;
    private final Map<Biome, Rule> directRules;
    private final double maxStandardFrequency;
    private final double maxStandardSize;
    private final double maxMegaFrequency;
    private final double maxMegaSize;
    private final int megaRadiusLimit;
    private final double maxMegaExtent;

    /**
     * The maxima consider only allowed rules and are 0 when none are; rules is copied before the
     * streams, but both hold the same values.
     */
    private BiomeGenerationRules(
            Map<ResourceLocation, Rule> rules,
            Map<Biome, Rule> directRules,
            int megaRadiusLimit,
            double megaThickness,
            double megaLength
    ) {
        this.rules = Map.copyOf(rules);
        // Keyed by object identity rather than equals, so only the exact catalog instances hit.
        this.directRules = Collections.unmodifiableMap(new IdentityHashMap<>(directRules));
        this.maxStandardFrequency = rules.values().stream()
                .filter(Rule::standardAllowed).mapToDouble(Rule::standardFrequency).max().orElse(0.0);
        this.maxStandardSize = rules.values().stream()
                .filter(Rule::standardAllowed).mapToDouble(Rule::standardSize).max().orElse(0.0);
        this.maxMegaFrequency = rules.values().stream()
                .filter(Rule::megaAllowed).mapToDouble(Rule::megaFrequency).max().orElse(0.0);
        this.maxMegaSize = rules.values().stream()
                .filter(Rule::megaAllowed).mapToDouble(Rule::megaSize).max().orElse(0.0);
        this.megaRadiusLimit = megaRadiusLimit;
        // The extent is computed at the largest allowed size, with MAX_BASE_RADIUS as the final
        // argument, matching resolve().
        this.maxMegaExtent = maxMegaSize > 0
                ? DepositShape.maxExtent(maxMegaSize, megaThickness, megaLength, megaRadiusLimit,
                        MegaVeinGenerator.MAX_BASE_RADIUS)
                : 0.0;
    }

    /**
     * Resolves one profile's dimension plan into its biome rules. A biome is eligible when it is
     * one of the profile's native source biomes in this dimension, or when the biome config
     * explicitly allows the profile outside its source biomes.
     */
    public static BiomeGenerationRules resolve(
            ResolvedProfile rp,
            DimensionPlan dim,
            LoadedConfig config,
            List<String> warnings,
            List<BiomeInfo> catalogBiomes
    ) {
        OreProfile profile = rp.profile();
        OreSettings ore = rp.settings();
        DimensionSettings ds = dim.settings();
        GeneralSettings g = config.general();
        // Without a guard, targets come from the resolved profile and no scaled copies are made,
        // so every rule's sourceFeature stays null.
        boolean guarded = SourceReplayFactory.canGuard(profile);
        SourceReplayFactory replay = guarded ? new SourceReplayFactory(profile) : null;
        List<OreConfiguration.TargetBlockState> nativeTargets = replay == null
                ? rp.sourceTargets()
                : replay.targets();
        // These are biomes where the profile natively appears in this dimension; the set is empty
        // when the dimension has no entry.
        Set<ResourceLocation> nativeBiomes =
                profile.sourceBiomesByDimension().getOrDefault(dim.info().levelKey(), Set.of());
        Map<ResourceLocation, Rule> rules = new HashMap<>();
        // Keyed by size factor, so biomes with equal factors share one feature copy.
        Map<Double, ConfiguredFeature<?, ?>> featureCopies = new HashMap<>();
        // This is maxExtent at size 1 and radius limit 1 for this ore's thickness and length; it
        // divides the scan envelope below.
        double coefficient = DepositShape.maxExtent(1, ore.megaThickness(), ore.megaLength(), 1,
                MegaVeinGenerator.MAX_BASE_RADIUS);
        // The envelope is maxMegaScanRadiusCells × CELL_BLOCKS (128) − 16 blocks. With 6 cells
        // that is 752, and a coefficient of 8 allows radius 94, then capped by maxMegaRadius (96
        // by default). A coefficient above 752 yields 0.
        int radiusLimit = (int) Math.min(g.budget().maxMegaRadius(),
                Math.floor(((g.budget().maxMegaScanRadiusCells() * MegaVeinGenerator.CELL_BLOCKS) - 16.0)
                        / coefficient));
        double cutMegaSize = 0;
        for (ResourceLocation id : dim.info().biomes()) {
            BiomeSettings b = config.biomeConfig().biome(id);
            BiomeOreSettings bo = b.ore(profile.profileId());
            // Outside eligibility needs an active biome entry; an inactive entry also contributes
            // a biome factor of 1.0 below.
            boolean outside = b.active() && bo.allowOutsideSourceBiomes();
            boolean eligible = nativeBiomes.contains(id) || outside;
            // The global standard switch or a disabled ore zeroes frequency only; size is still
            // computed and stored.
            double sf = g.standardEnabled() && ore.enabled()
                    ? FrequencyMath.effective(g.globalStandardFrequency(), ds.standardFrequency(),
                    ore.standardFrequency(), b.active() ? b.standardFrequency() : 1.0,
                    bo.standardFrequency()) : 0;
            // A source-compat profile with a zero base size has nothing to replay.
            if (replay != null && replay.baseSize() == 0 && ore.strategy() == GenerationStrategy.SOURCE_COMPAT) {
                sf = 0;
            }
            double ss = FrequencyMath.effective(g.globalStandardSize(), ds.standardSize(),
                    ore.standardSize(), b.active() ? b.standardSize() : 1.0, bo.standardSize());
            double mf = g.megaEnabled() && ore.enabled() && ore.megaEnabled()
                    ? FrequencyMath.effective(g.globalMegaFrequency(), ds.megaFrequency(),
                    ore.megaFrequency(), b.active() ? b.megaFrequency() : 1.0, bo.megaFrequency()) : 0;
            if (replay != null && replay.baseSize() == 0 && ore.strategy() == GenerationStrategy.SOURCE_COMPAT) {
                mf = 0;
            }
            double ms = FrequencyMath.effective(g.globalMegaSize(), ds.megaSize(), ore.megaSize(),
                    b.active() ? b.megaSize() : 1.0, bo.megaSize());
            // A limit below 1 means no deposit fits the scan envelope, so mega is off in every
            // biome; the size it asked for is kept for the warning below.
            if (radiusLimit < 1) {
                if (eligible && mf > 0) cutMegaSize = Math.max(cutMegaSize, ms);
                mf = 0;
            }
            // Additional targets only apply where the biome allows the profile outside its source biomes.
            List<OreConfiguration.TargetBlockState> extra =
                    outside ? resolveTargets(rp, bo.additionalTargets(), id, warnings) : List.of();
            // Native targets come first; the list is copied only when extras exist.
            List<OreConfiguration.TargetBlockState> targets = nativeTargets;
            if (!extra.isEmpty()) {
                ArrayList<OreConfiguration.TargetBlockState> all = new ArrayList<>(nativeTargets);
                all.addAll(extra);
                targets = List.copyOf(all);
            }
            ConfiguredFeature<?, ?> cf = null;
            // Only biomes that can actually run standard passes get a scaled copy.
            if (eligible && sf > 0 && ss > 0 && replay != null) {
                // One scaled feature copy per distinct size multiplier.
                cf = featureCopies.computeIfAbsent(ss,
                        scale -> replay.scaled(scale, g.budget().maxStandardVeinSize()));
                // computeIfAbsent stores nothing for a null result, so this throws at the first
                // biome whose scaling returns null.
                if (cf == null) {
                    throw new IllegalArgumentException(
                            "Adapter did not provide a guarded configuration for "
                                    + profile.profileId());
                }
            }
            rules.put(id, new Rule(eligible, sf, ss, mf, ms, targets, extra, cf));
        }
        // This is the maximum the constructor computes, or the size mega asked for where the limit
        // turned it off; it is needed here before construction to decide the warning.
        double configuredMaxSize = Math.max(cutMegaSize, rules.values().stream()
                .filter(Rule::megaAllowed).mapToDouble(Rule::megaSize).max().orElse(0));
        // The requested radius is MAX_BASE_RADIUS (11) × mega size, capped by maxMegaRadius. For
        // example, size 2 requests 22, and a warning is added when that exceeds the envelope limit.
        if (configuredMaxSize > 0 && Math.min(MegaVeinGenerator.MAX_BASE_RADIUS * configuredMaxSize,
                g.budget().maxMegaRadius()) > radiusLimit) {
            warnings.add(profile.profileId() + ": mega radius normalized to "
                    + Math.max(0, radiusLimit)
                    + " to keep complete geometry inside the scan envelope");
        }
        // Identity map from catalog biome instances to their rules, for fast lookup in at().
        Map<Biome, Rule> direct = new IdentityHashMap<>();
        // Catalog biomes with no value or no rule are left to the id lookup in at().
        for (BiomeInfo biome : catalogBiomes) {
            if (biome.value() != null && rules.containsKey(biome.id())) {
                direct.put(biome.value(), rules.get(biome.id()));
            }
        }
        // The limit passed on is at least 1, so the extent math never sees radius 0; mega was
        // already zeroed wherever the real limit was below 1.
        return new BiomeGenerationRules(rules, direct, Math.max(1, radiusLimit),
                ore.megaThickness(), ore.megaLength());
    }

    /**
     * Resolves additional-target rows into tag/block match rules. The output block must be one of
     * this profile's source or custom output blocks, and neither it nor a host block may be air or
     * have a block entity. Rows failing validation are dropped with a warning.
     */
    private static List<OreConfiguration.TargetBlockState> resolveTargets(
            ResolvedProfile rp,
            List<AdditionalOreTarget> rows,
            ResourceLocation biome,
            List<String> warnings
    ) {
        // Outputs are compared by block only; the row's output is placed as that block's default
        // state.
        Set<Block> outputs = new HashSet<>();
        rp.sourceTargets().forEach(t -> outputs.add(t.state.getBlock()));
        rp.customOutputStates().forEach(s -> outputs.add(s.getBlock()));
        List<OreConfiguration.TargetBlockState> targets = new ArrayList<>();
        for (AdditionalOreTarget row : rows) {
            ResourceLocation ore = ResourceLocation.tryParse(row.ore());
            String prefix = "biomes.toml: " + biome + "/" + rp.profile().profileId()
                    + " additional target ";
            // tryParse returns null for a malformed id.
            if (ore == null || !BuiltInRegistries.BLOCK.containsKey(ore)) {
                warnings.add(prefix + row.ore() + " is not a registered block; ignored");
                continue;
            }
            BlockState output = BuiltInRegistries.BLOCK.get(ore).defaultBlockState();
            if (output.isAir() || output.hasBlockEntity()
                    || !outputs.contains(output.getBlock())) {
                warnings.add(prefix + row.ore()
                        + " is not a safe output of this profile; ignored");
                continue;
            }
            // A leading # selects a block tag; otherwise the host is a single block id.
            boolean tag = row.host().startsWith("#");
            ResourceLocation host = ResourceLocation.tryParse(tag ? row.host().substring(1) : row.host());
            if (host == null) {
                warnings.add(prefix + "invalid host " + row.host() + "; ignored");
                continue;
            }
            if (tag) {
                TagKey<Block> key = TagKey.create(Registries.BLOCK, host);
                // Unbound or memberless tags are rejected, since they could never match.
                if (BuiltInRegistries.BLOCK.getTag(key).isEmpty()
                        || BuiltInRegistries.BLOCK.getTag(key).orElseThrow().size() == 0) {
                    warnings.add(prefix + "unknown/empty host tag " + row.host() + "; ignored");
                    continue;
                }
                targets.add(OreConfiguration.target(new TagMatchTest(key), output));
            } else if (!BuiltInRegistries.BLOCK.containsKey(host)
                    || BuiltInRegistries.BLOCK.get(host).defaultBlockState().isAir()
                    || BuiltInRegistries.BLOCK.get(host).defaultBlockState().hasBlockEntity()) {
                warnings.add(prefix + "invalid host block " + row.host() + "; ignored");
                continue;
            } else {
                targets.add(OreConfiguration.target(
                        new BlockMatchTest(BuiltInRegistries.BLOCK.get(host)), output));
            }
        }
        return List.copyOf(targets);
    }

    /**
     * Looks up the rule by biome instance first, then by registry key; biomes without a rule get
     * the disabled rule.
     */
    public Rule at(Holder<Biome> biome) {
        // The identity lookup hits only for the catalog's own biome instances.
        Rule direct = directRules.get(biome.value());
        if (direct != null) {
            return direct;
        }
        // A holder without a registry key falls through to DENIED, because the identity lookup
        // above already missed.
        ResourceKey<Biome> key = biome.unwrapKey().orElse(null);
        return key == null
                ? directRules.getOrDefault(biome.value(), DENIED)
                : rules.getOrDefault(key.location(), DENIED);
    }

    /** Looks up the rule by biome id. */
    public Rule at(ResourceLocation id) {
        return rules.getOrDefault(id, DENIED);
    }

    public double maxStandardFrequency() {
        return maxStandardFrequency;
    }

    public double maxStandardSize() {
        return maxStandardSize;
    }

    public double maxMegaFrequency() {
        return maxMegaFrequency;
    }

    public double maxMegaSize() {
        return maxMegaSize;
    }

    public int megaRadiusLimit() {
        return megaRadiusLimit;
    }

    /** The largest mega deposit extent admitted by the active rules (0 when mega is off). */
    public double maxMegaExtent() {
        return maxMegaExtent;
    }

    /** True when at least one biome is eligible for this profile. */
    public boolean applicable() {
        // Only eligibility is checked, so a profile can be applicable while every factor is zero.
        return rules.values().stream().anyMatch(Rule::eligible);
    }
}
