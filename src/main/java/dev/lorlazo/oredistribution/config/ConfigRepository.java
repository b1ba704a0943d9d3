/*
 * Builds the runtime configuration from TOML files under the mod's config directory, reading each
 * value, writing defaults for missing keys and collecting warnings for invalid ones. loadOrCreate
 * drives one pass in a fixed order: general settings, then one entry per dimension in the catalog
 * snapshot, then one file per ore profile, then a fingerprint of the snapshot, and finally biome
 * overrides, all feeding the same warning list. The typed helpers at the bottom share one rule: a
 * missing key gets its default written back, while a present but invalid key keeps its disk text
 * and only the returned value falls back. Defaults in each ore file's custom table are derived
 * from the detected source feature's ore configuration.
 */
package dev.lorlazo.oredistribution.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import dev.lorlazo.oredistribution.catalog.DimensionInfo;
import dev.lorlazo.oredistribution.catalog.OreCatalogSnapshot;
import dev.lorlazo.oredistribution.catalog.OreProfile;
import dev.lorlazo.oredistribution.generation.mega.MegaShape;
import dev.lorlazo.oredistribution.util.OreDistributionConstants;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;

import org.slf4j.Logger;

/**
 * Loads and synchronizes generated configuration files without resetting
 * user-authored values.
 */
public final class ConfigRepository {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Written into each file's schema_version key only when that key is absent; an existing value
     * is never replaced.
     */
    static final int SCHEMA_VERSION = 1;

    // Validation warnings created by the most recent loadOrCreate call.
    private List<String> validationWarnings = List.of();

    /**
     * Synchronized because validationWarnings is instance state that the helpers append to during
     * the call, so two concurrent loads would otherwise interleave their warnings. Throws
     * IllegalStateException when the directories cannot be created.
     */
    public synchronized LoadedConfig loadOrCreate(
            Path configDirectory,
            OreCatalogSnapshot snapshot
    ) {
        List<String> warnings = new ArrayList<>();
        // The helpers append to validationWarnings, while finite and clamp01 append to the list
        // passed in; pointing the field at this same list gathers both kinds of warning in one
        // place for LoadedConfig.
        this.validationWarnings = warnings;
        Path root = configDirectory.resolve(OreDistributionConstants.CONFIG_DIR);
        try {
            // Creates the ores subdirectory for the per-profile files and the root above it in one
            // call; directories that already exist are not an error.
            Files.createDirectories(root.resolve("ores"));
        } catch (Exception exception) {
            throw new IllegalStateException("Cannot create config directories under " + root, exception);
        }

        GeneralSettings general = mergeGeneral(root.resolve("general.toml"), warnings);
        Map<ResourceLocation, DimensionSettings> dimensions =
                mergeDimensions(root.resolve("dimensions.toml"), snapshot, warnings);
        Map<String, OreSettings> ores = new HashMap<>();
        // Maps each profile id to its file path; whatever the path resolution reports goes into
        // the same warning list.
        Map<String, Path> files = ProfileConfigPaths.resolve(root, snapshot.profiles(), warnings);
        for (OreProfile profile : snapshot.profiles()) {
            // Results are keyed by profile id in a HashMap, so a repeated id keeps only the
            // settings merged last.
            ores.put(profile.profileId(), mergeOre(files.get(profile.profileId()), profile, warnings));
        }
        // The log line shows only the first 12 hex characters of this digest.
        String fingerprint = fingerprint(snapshot);
        LOGGER.info(
                "[oredistribution] config loaded ({} dimension entries, {} ore entries, fingerprint {})",
                dimensions.size(),
                ores.size(),
                fingerprint.substring(0, 12)
        );
        // Biome overrides are loaded last.
        BiomeConfig biomes = new BiomeConfigRepository()
                .load(root.resolve("biomes.toml"), snapshot, warnings);
        return new LoadedConfig(general, dimensions, ores, fingerprint, warnings, biomes);
    }

    /**
     * Reads general.toml and returns its settings. The four global multipliers fall back to their
     * defaults when negative or non-finite, but those fallbacks are applied after saving, so a bad
     * number stays in the file and is warned about on every load.
     */
    private GeneralSettings mergeGeneral(Path path, List<String> warnings) {
        GeneralSettings defaults = GeneralSettings.defaults();
        try (CommentedFileConfig config = open(path)) {
            setDefault(config, p("schema_version"), SCHEMA_VERSION);
            // enumDefault trims the text and upper-cases it, so " strict " reads as STRICT; a
            // missing key is written as the default's name.
            TakeoverMode takeover = enumDefault(config, p("general", "takeover_mode"), TakeoverMode.class, defaults.takeoverMode());
            config.setComment(p("general", "takeover_mode"), " OFF | SAFE (default) | STRICT");
            setDefault(config, p("general", "takeover_mode"), takeover.name());
            boolean standard = boolDefault(config, p("general", "standard_enabled"), defaults.standardEnabled());
            boolean mega = boolDefault(config, p("general", "mega_enabled"), defaults.megaEnabled());
            boolean salt = boolDefault(config, p("general", "secret_salt_enabled"), defaults.secretSaltEnabled());
            boolean structures = boolDefault(config, p("general", "structure_protection"), defaults.structureProtection());
            config.setComment(p("global", "standard_frequency"), " 1.0 = original frequency, 0.5 ~ half as many, 0.1 ~ ten times rarer, 2.0 ~ twice, 0.0 = off");
            double gsf  = doubleDefault(config, p("global", "standard_frequency"), defaults.globalStandardFrequency());
            double gss  = doubleDefault(config, p("global", "standard_size"),      defaults.globalStandardSize());
            double gmf  = doubleDefault(config, p("global", "mega_frequency"),     defaults.globalMegaFrequency());
            double gms  = doubleDefault(config, p("global", "mega_size"),          defaults.globalMegaSize());
            SafetyBudget budgetDefaults = defaults.budget();
            // Each limit is range-checked by boundedInt; for example max_mega_branches = 300
            // exceeds the 256 ceiling, so a warning is added and the built-in default is used
            // while the file keeps 300.
            SafetyBudget budget = new SafetyBudget(
                    boundedInt(config, p("budget", "max_profiles_per_chunk"), budgetDefaults.maxProfilesPerChunk(), 1, 4096),
                    boundedInt(config, p("budget", "max_standard_attempts_per_chunk"), budgetDefaults.maxStandardAttemptsPerChunk(), 1, 65536),
                    boundedInt(config, p("budget", "max_mega_candidates_per_chunk"), budgetDefaults.maxMegaCandidatesPerChunk(), 1, 4096),
                    boundedInt(config, p("budget", "max_mega_branches"), budgetDefaults.maxMegaBranches(), 1, 256),
                    boundedInt(config, p("budget", "max_mega_radius"), budgetDefaults.maxMegaRadius(), 1, 256),
                    boundedInt(config, p("budget", "max_candidate_positions_per_chunk"), budgetDefaults.maxCandidatePositionsPerChunk(), 1, 4_000_000),
                    boundedInt(config, p("budget", "max_block_placements_per_chunk"), budgetDefaults.maxBlockPlacementsPerChunk(), 1, 1_000_000),
                    boundedInt(config, p("budget", "gen_time_warn_millis"), (int) budgetDefaults.genTimeWarnMillis(), 1, 60_000),
                    boundedInt(config, p("budget", "max_source_replay_passes_per_chunk"), budgetDefaults.maxSourceReplayPassesPerChunk(), 1, 65536),
                    boundedInt(config, p("budget", "max_placement_modifier_positions_per_chunk"), budgetDefaults.maxPlacementModifierPositionsPerChunk(), 1, 4_000_000),
                    boundedInt(config, p("budget", "max_mega_cell_probes_per_chunk"), budgetDefaults.maxMegaCellProbesPerChunk(), 1, 1_000_000),
                    boundedInt(config, p("budget", "max_standard_vein_size"), budgetDefaults.maxStandardVeinSize(), 1, 64),
                    boundedInt(config, p("budget", "max_mega_scan_radius_cells"), budgetDefaults.maxMegaScanRadiusCells(), 1, 16)
            );
            ConfigDocumentation.general(config, defaults);
            // Saved before the finite checks below run, so nothing in the file is rewritten by
            // those checks.
            ConfigFiles.saveIfChanged(config);
            return new GeneralSettings(takeover, standard, mega, salt, structures,
                    finite(gsf, defaults.globalStandardFrequency(), "global.standard_frequency", warnings),
                    finite(gss, defaults.globalStandardSize(), "global.standard_size", warnings),
                    finite(gmf, defaults.globalMegaFrequency(), "global.mega_frequency", warnings),
                    finite(gms, defaults.globalMegaSize(), "global.mega_size", warnings),
                    budget);
        }
    }

    /**
     * Only dimensions present in the snapshot are read and returned. Tables for other dimensions
     * already in dimensions.toml stay in the file but are ignored. Each dimension id, such as
     * minecraft:overworld, is one top-level table whose defaults come from
     * DimensionSettings.defaultsFor.
     */
    private Map<ResourceLocation, DimensionSettings> mergeDimensions(
            Path path,
            OreCatalogSnapshot snapshot,
            List<String> warnings
    ) {
        Map<ResourceLocation, DimensionSettings> result = new HashMap<>();
        try (CommentedFileConfig config = open(path)) {
            setDefault(config, p("schema_version"), SCHEMA_VERSION);
            for (DimensionInfo dimension : snapshot.dimensions()) {
                String id = dimension.id().toString();
                DimensionSettings defaults = DimensionSettings.defaultsFor(id);
                boolean enabled = boolDefault(config, p(id, "enabled"), defaults.enabled());
                double standardFrequency = doubleDefault(config, p(id, "standard_frequency"), defaults.standardFrequency());
                double standardSize = doubleDefault(config, p(id, "standard_size"), defaults.standardSize());
                double megaFrequency = doubleDefault(config, p(id, "mega_frequency"), defaults.megaFrequency());
                double megaSize = doubleDefault(config, p(id, "mega_size"), defaults.megaSize());
                boolean structures = boolDefault(config, p(id, "structure_protection"), defaults.structureProtection());
                // Both overrides accept a whole number or the word auto; see optIntDefault for
                // each case.
                java.util.OptionalInt minY = optIntDefault(config, p(id, "min_y_override"));
                java.util.OptionalInt maxY = optIntDefault(config, p(id, "max_y_override"));
                ConfigDocumentation.dimension(config, id, defaults);
                // Unlike general and ore settings, the fallback for a negative or non-finite
                // multiplier here is the literal 1.0.
                result.put(dimension.id(), new DimensionSettings(enabled,
                        finite(standardFrequency, 1.0, id + ".standard_frequency", warnings),
                        finite(standardSize, 1.0, id + ".standard_size", warnings),
                        finite(megaFrequency, 1.0, id + ".mega_frequency", warnings),
                        finite(megaSize, 1.0, id + ".mega_size", warnings),
                        structures, minY, maxY));
            }
            ConfigFiles.saveIfChanged(config);
        }
        return result;
    }

    /**
     * Merges one profile's file. source_* keys are reference data overwritten from the profile on
     * every load, while the other keys are user settings that are only defaulted when missing.
     * Frequency, size, thickness and length fall back to 1.0 when negative or non-finite, and
     * density must lie in 0..1.
     */
    private OreSettings mergeOre(Path path, OreProfile profile, List<String> warnings) {
        OreSettings defaults = OreSettings.defaults();
        try (CommentedFileConfig config = open(path)) {
            // Source info is read-only reference: always rewritten from the
            // detection snapshot so it can never go stale.
            config.setComment(p("source_feature"), " Detected source (read-only reference)");
            config.set(p("source_feature"), profile.placedFeatureId().toString());
            config.set(p("source_confidence"), profile.confidence().name());
            config.set(p("source_mod"), profile.namespace());
            if (profile.oreConfiguration() != null) config.set(p("source_size"), profile.oreConfiguration().size);
            // Rounded to three decimals, for example 12.34567 becomes 12.346.
            config.set(p("source_expected_attempts_per_chunk"), round3(profile.placement().baseExpectedAttempts()));
            boolean enabled = boolDefault(config, p("enabled"), defaults.enabled());
            GenerationStrategy strategy = enumDefault(config, p("strategy"), GenerationStrategy.class, defaults.strategy());
            config.setComment(p("strategy"), " SOURCE_COMPAT retains the source placement chain and guarded vein algorithm; CUSTOM uses its own height and host settings. Default: SOURCE_COMPAT. Allowed: SOURCE_COMPAT/CUSTOM. Restart required; new chunks only.");
            setDefault(config, p("strategy"), strategy.name());
            double standardFrequency = doubleDefault(config, p("standard", "frequency"), defaults.standardFrequency());
            double standardSize = doubleDefault(config, p("standard", "size"), defaults.standardSize());
            boolean megaEnabled = boolDefault(config, p("mega", "enabled"), defaults.megaEnabled());
            double megaFrequency = doubleDefault(config, p("mega", "frequency"), defaults.megaFrequency());
            double megaSize = doubleDefault(config, p("mega", "size"), defaults.megaSize());
            config.setComment(p("mega", "shape"), " ELLIPSOID_CLUSTER | BRANCHING_LODE (default) | RIBBON | STRATIFORM | PIPE");
            MegaShape megaShape = enumDefault(config, p("mega", "shape"), MegaShape.class, defaults.megaShape());
            setDefault(config, p("mega", "shape"), megaShape.name());
            config.setComment(p("mega", "density"), " 0.0-1.0 share of the vein volume that becomes ore. Lower = scattered ore inside the lode (recommended), 1.0 = a solid mass of ore.");
            // A density outside 0..1, such as 1.5, produces a warning and the default density,
            // while the file keeps 1.5.
            double megaDensity = clamp01(doubleDefault(config, p("mega", "density"), defaults.megaDensity()), defaults.megaDensity(), profile.profileId() + ".mega.density", warnings);
            config.setComment(p("mega", "thickness"), " Vein thickness multiplier. Lower = slimmer arcs.");
            double megaThickness = doubleDefault(config, p("mega", "thickness"), defaults.megaThickness());
            config.setComment(p("mega", "length"), " Vein length multiplier. Higher = longer winding runs.");
            double megaLength = doubleDefault(config, p("mega", "length"), defaults.megaLength());
            // Merged into the same open file before saving, so its defaulted keys are written
            // together with the rest.
            CustomOreSettings custom = mergeCustom(config, profile, warnings);
            ConfigDocumentation.ore(config, profile, defaults);
            ConfigFiles.saveIfChanged(config);
            return new OreSettings(enabled, strategy,
                    finite(standardFrequency, 1.0, profile.profileId() + ".standard.frequency", warnings),
                    finite(standardSize, 1.0, profile.profileId() + ".standard.size", warnings),
                    megaEnabled,
                    finite(megaFrequency, 1.0, profile.profileId() + ".mega.frequency", warnings),
                    finite(megaSize, 1.0, profile.profileId() + ".mega.size", warnings),
                    megaShape, megaDensity,
                    finite(megaThickness, 1.0, profile.profileId() + ".mega.thickness", warnings),
                    finite(megaLength, 1.0, profile.profileId() + ".mega.length", warnings),
                    custom);
        }
    }

    /**
     * Reads the custom table. Its defaults come from the detected source when the profile has an
     * ore configuration, and from CustomOreSettings.defaults() otherwise. min_y and max_y are
     * bounded to plus or minus 30,000,000 each, with no check here that min is below max.
     */
    private CustomOreSettings mergeCustom(CommentedFileConfig config, OreProfile profile, List<String> warnings) {
        CustomOreSettings defaults = CustomOreSettings.defaults();
        List<String> sourceOutputs = sourceOutputBlocks(profile);
        List<String> outputs = strListDefault(config, p("custom", "output_blocks"),
                sourceOutputs.isEmpty() ? defaults.outputBlocks() : sourceOutputs);
        List<String> sourceTargets = sourceReplaceTargets(profile);
        List<String> replace = strListDefault(config, p("custom", "replace_targets"),
                sourceTargets.isEmpty() ? defaults.replaceTargets() : sourceTargets);
        int minY = boundedInt(config, p("custom", "min_y"), defaults.minY(), -30_000_000, 30_000_000);
        int maxY = boundedInt(config, p("custom", "max_y"), defaults.maxY(), -30_000_000, 30_000_000);
        HeightAnchor minAnchor = enumDefault(config, p("custom", "min_anchor"), HeightAnchor.class, defaults.minAnchor());
        setDefault(config, p("custom", "min_anchor"), minAnchor.name());
        HeightAnchor maxAnchor = enumDefault(config, p("custom", "max_anchor"), HeightAnchor.class, defaults.maxAnchor());
        setDefault(config, p("custom", "max_anchor"), maxAnchor.name());
        HeightDistribution distribution = enumDefault(config, p("custom", "distribution"), HeightDistribution.class, defaults.distribution());
        setDefault(config, p("custom", "distribution"), distribution.name());
        // The default comes from the source's expected attempts, but a negative or non-finite
        // value falls back to the CustomOreSettings default instead.
        double attempts = doubleDefault(config, p("custom", "attempts_per_chunk"), profile.placement().baseExpectedAttempts());
        // Worked default: a source size of 9 gives min max(1, 9/2) = 4 through integer division,
        // and a size of 1 gives max(1, 0) = 1.
        int minVein = boundedInt(config, p("custom", "min_vein_blocks"),
                profile.oreConfiguration() != null ? Math.max(1, profile.oreConfiguration().size / 2) : defaults.minVeinBlocks(),
                1, 1_000_000);
        // The default uses the minVein already read from disk, so a disk min of 20 with a source
        // size of 9 writes a default max of 20.
        int maxVein = boundedInt(config, p("custom", "max_vein_blocks"),
                profile.oreConfiguration() != null ? Math.max(minVein, profile.oreConfiguration().size) : defaults.maxVeinBlocks(),
                1, 1_000_000);
        // For example min 12 and max 6 run as 12..12, while both numbers stay on disk.
        if (minVein > maxVein) { warnings.add(profile.profileId() + ": custom.min_vein_blocks > max_vein_blocks; using min as the runtime maximum, disk values retained"); maxVein = minVein; }
        // Defaults to the source's air-exposure discard chance; the clamp below falls back to the
        // default chance when outside 0..1.
        double air = doubleDefault(config, p("custom", "air_discard_chance"),
                profile.oreConfiguration() != null ? profile.oreConfiguration().discardChanceOnAirExposure : defaults.airDiscardChance());
        return new CustomOreSettings(outputs, replace, minY, maxY, minAnchor, maxAnchor,
                distribution, finite(attempts, defaults.attemptsPerChunk(), profile.profileId() + ".custom.attempts_per_chunk", warnings),
                minVein, maxVein, clamp01(air, defaults.airDiscardChance(), profile.profileId() + ".custom.air_discard_chance", warnings));
    }

    /**
     * Turns the source's rule tests into config strings by encoding each RuleTest to JSON with its
     * codec. tag_match becomes "#" plus the tag id and block_match becomes the block id. Any other
     * predicate type, or a failed encoding, is skipped. First-seen order is kept and duplicates
     * are dropped.
     */
    private static List<String> sourceReplaceTargets(OreProfile profile) {
        var configuration = profile.oreConfiguration();
        if (configuration == null) return List.of();
        List<String> refs = new ArrayList<>();
        for (var target : configuration.targetStates) {
            JsonElement encoded = RuleTest.CODEC.encodeStart(JsonOps.INSTANCE, target.target).result().orElse(null);
            if (encoded == null || !encoded.isJsonObject()) continue;
            JsonObject json = encoded.getAsJsonObject();
            // A missing predicate_type becomes the empty string, which falls to the default case
            // and is skipped.
            String type = json.has("predicate_type") ? json.get("predicate_type").getAsString() : "";
            String ref = switch (type) {
                case "minecraft:tag_match" -> json.has("tag") ? "#" + json.get("tag").getAsString() : null;
                case "minecraft:block_match" -> json.has("block") ? json.get("block").getAsString() : null;
                default -> null;
            };
            if (ref != null && !refs.contains(ref)) refs.add(ref);
        }
        return refs;
    }

    /**
     * Takes the registry id of each target state's block; several states of one block collapse to
     * one entry, in first-seen order.
     */
    private static List<String> sourceOutputBlocks(OreProfile profile) {
        List<String> out = new ArrayList<>();
        var configuration = profile.oreConfiguration();
        if (configuration != null) for (var target : configuration.targetStates) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(target.state.getBlock());
            String value = id.toString();
            if (!out.contains(value)) out.add(value);
        }
        return out;
    }

    /**
     * Hashes a canonical text of the snapshot so that the same catalog gives the same string
     * whatever its iteration order. The text is sorted D: lines for dimensions, then sorted B:
     * lines for biomes, then P: lines in profile id order. Each profile row reads
     * size|confidence|attempts, for example P:<id>=9|<confidence>|8.0, with size -1 when there is
     * no ore configuration. Any exception while hashing yields the string "unavailable".
     */
    public static String fingerprint(OreCatalogSnapshot snapshot) {
        TreeMap<String, String> rows = new TreeMap<>();
        for (OreProfile profile : snapshot.profiles()) {
            int size = profile.oreConfiguration() != null ? profile.oreConfiguration().size : -1;
            rows.put(profile.profileId(), size + "|" + profile.confidence() + "|" + round3(profile.placement().baseExpectedAttempts()));
        }
        StringBuilder source = new StringBuilder();
        snapshot.dimensions().stream().map(d -> d.id().toString()).sorted().forEach(s -> source.append("D:").append(s).append('\n'));
        snapshot.biomes().stream().map(d -> d.id().toString()).sorted().forEach(s -> source.append("B:").append(s).append('\n'));
        rows.forEach((k, v) -> source.append("P:").append(k).append('=').append(v).append('\n'));
        try {
            // SHA-256 over the UTF-8 bytes gives 32 bytes, which become 64 hex characters below.
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(source.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder(hash.length * 2);
            // Each byte becomes two lowercase hex digits, high nibble first; masking with 0xF
            // after the shift removes sign extension, so byte -1 becomes "ff".
            for (byte b : hash) out.append(Character.forDigit((b >> 4) & 0xF, 16))
                    .append(Character.forDigit(b & 0xF, 16));
            return out.toString();
        } catch (Exception exception) { return "unavailable"; }
    }

    private static CommentedFileConfig open(Path path) { return ConfigFiles.open(path); }
    /**
     * Builds a list path so that each part is one key and dots inside a part are not treated as
     * separators.
     */
    private static List<String> p(String... parts) { return Arrays.asList(parts); }
    /**
     * Writes only when the key is absent; an existing value is left even if it has the wrong type.
     */
    private static void setDefault(Config c, List<String> p, Object v) { if (c.get(p) == null) c.set(p, v); }
    /**
     * Only a real TOML boolean counts; the string "true" is treated as invalid.
     */
    private boolean boolDefault(Config c, List<String> p, boolean v) { Object o = c.get(p); if (o instanceof Boolean b) return b; invalidOrMissing(c, p, o, v, "boolean"); return v; }
    /**
     * Any Number is accepted, so an integer 2 reads as 2.0; range rules are left to finite and
     * clamp01.
     */
    private double doubleDefault(Config c, List<String> p, double v) { Object o = c.get(p); if (o instanceof Number n) return n.doubleValue(); invalidOrMissing(c, p, o, v, "number"); return v; }
    /**
     * The number must be finite, whole and within int range: 3.0 gives 3, while 2.5 or 3e10 give
     * the default plus a warning.
     */
    private int intDefault(Config c, List<String> p, int v) { Object o = c.get(p); if (o instanceof Number n && Double.isFinite(n.doubleValue()) && n.doubleValue()==Math.rint(n.doubleValue()) && n.doubleValue()>=Integer.MIN_VALUE && n.doubleValue()<=Integer.MAX_VALUE) return n.intValue(); invalidOrMissing(c,p,o,v,"32-bit integer"); return v; }
    /**
     * A missing key gets "auto" written and yields empty. A whole number in int range yields that
     * value. The text auto yields empty silently, and anything else yields empty with a warning
     * while the disk value stays.
     */
    private java.util.OptionalInt optIntDefault(Config c, List<String> p) { Object o=c.get(p); if(o==null){c.set(p,"auto");return java.util.OptionalInt.empty();} if(o instanceof Number n && Double.isFinite(n.doubleValue()) && n.doubleValue()==Math.rint(n.doubleValue()) && n.doubleValue()>=Integer.MIN_VALUE && n.doubleValue()<=Integer.MAX_VALUE) return java.util.OptionalInt.of(n.intValue()); if(!"auto".equals(o)) validationWarnings.add(String.join(".",p)+" must be an integer or auto; using auto, value retained"); return java.util.OptionalInt.empty();}
    /**
     * Returns the string or the default, with no write and no warning.
     */
    private static String str(Config c, List<String> p, String v) { Object o = c.get(p); return o instanceof String s ? s : v; }
    /**
     * Non-string items are dropped one by one with a warning each, so ["a", 1] gives ["a"]; an
     * empty list on disk stays empty and does not fall back to the default.
     */
    private List<String> strListDefault(Config c, List<String> p, List<String> v) { Object o = c.get(p); if (o instanceof List<?> l) { List<String> out=new ArrayList<>(); for(Object item:l) if(item instanceof String s) out.add(s); else validationWarnings.add(String.join(".",p)+" contains a non-string row; ignored, disk value retained"); return out; } invalidOrMissing(c,p,o,v,"string array"); return v; }
    /**
     * Missing keys are written with the default, so files fill in over time; wrong-typed keys are
     * never overwritten, only reported.
     */
    private void invalidOrMissing(Config c, List<String>p, Object o, Object def, String expected){ if(o==null)c.set(p,def); else validationWarnings.add(String.join(".",p)+" must be a "+expected+"; using "+def+", disk value retained"); }
    /**
     * An out-of-range value returns the default, not the nearest bound: 0 with range [1,256] gives
     * the default, not 1.
     */
    private int boundedInt(Config cfg, List<String>p,int d,int min,int max){int v=intDefault(cfg,p,d); if(v<min||v>max){validationWarnings.add(String.join(".",p)+" must be in ["+min+","+max+"]; using "+d+", disk value retained"); return d;} return v;}
    /**
     * A missing key is written with the default's name. A non-string value or an unknown name adds
     * a warning that lists the allowed constants and returns the default without touching the
     * disk.
     */
    private <E extends Enum<E>> E enumDefault(Config cfg, List<String> p, Class<E> type, E d) { Object v=cfg.get(p); if(v==null){cfg.set(p,d.name());return d;} if(v instanceof String s)try{return Enum.valueOf(type,s.trim().toUpperCase(java.util.Locale.ROOT));}catch(IllegalArgumentException ignored){} validationWarnings.add(String.join(".",p)+" must be one of "+Arrays.toString(type.getEnumConstants())+"; using "+d+", disk value retained"); return d;}
    /**
     * Both bounds are inclusive; NaN and infinities also fall back.
     */
    private static double clamp01(double v, double fallback, String field, List<String> warnings) { if (!Double.isFinite(v) || v < 0 || v > 1) { warnings.add("Value for " + field + " must be between 0.0 and 1.0 (was " + v + "); using " + fallback); return fallback; } return v; }
    /**
     * Rejects negatives as well as NaN and infinities, while 0.0 passes.
     */
    private static double finite(double v, double fallback, String field, List<String> warnings) { if (!Double.isFinite(v) || v < 0) { warnings.add("Invalid value for " + field + " (" + v + "); using " + fallback); return fallback; } return v; }
    /**
     * Example: 0.12345 becomes Math.round(123.45) = 123, then 0.123.
     */
    private static double round3(double value) { return Math.round(value * 1000.0) / 1000.0; }
    /**
     * Lower-cases the value and replaces every character outside a-z, 0-9, underscore, dot and
     * hyphen with an underscore, so "Iron Ore!" becomes "iron_ore_".
     */
    private static String sanitize(String value) { return value.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_"); }
}
