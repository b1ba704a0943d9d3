/*
 * Reads biomes.toml through NightConfig, writes defaults and comments for missing keys, and builds
 * a BiomeConfig from it. load first collects registered biome IDs and sorted ore profile IDs from
 * the catalog. It then walks every biome key found in the file, plus every registered biome when
 * auto_add_entries is on, and reads the biome-wide multipliers and a per-profile ores table for
 * each. The helpers multiplier, bool and targets share one pattern: set the comment, insert the
 * default only if the key is absent, and on a bad value warn and return the default without
 * overwriting it. The file is saved at the end only if its rendered text differs from disk.
 */
package dev.lorlazo.oredistribution.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import dev.lorlazo.oredistribution.catalog.OreCatalogSnapshot;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class BiomeConfigRepository {
    /**
     * Appended to every multiplier comment to state how the multiplier layers combine.
     */
    private static final String ORDER = " Source x global x dimension x ore profile x biome general x biome ore profile.";
    /**
     * Appended to every comment this class writes.
     */
    private static final String RESTART = " Restart required; affects newly generated chunks only.";

    /**
     * Problems in content are added to warnings instead of thrown; only open or save failures from
     * ConfigFiles raise LoadException.
     */
    public BiomeConfig load(Path path, OreCatalogSnapshot catalog, List<String> warnings) {
        Set<String> registered = new HashSet<>();
        catalog.biomes().forEach(b -> registered.add(b.id().toString()));
        // Biomes reached only through a dimension's biome list also count as registered, so their
        // entries can bind.
        catalog.dimensions().forEach(d -> d.biomes().forEach(b -> registered.add(b.toString())));
        // Sorting gives auto-added ore tables a stable order from run to run; profileIds is the
        // membership set used later.
        List<String> profiles = catalog.profiles().stream().map(p -> p.profileId()).sorted().toList();
        Set<String> profileIds = Set.copyOf(profiles);
        Map<ResourceLocation, BiomeSettings> resolved = new HashMap<>();

        try (CommentedFileConfig cfg = ConfigFiles.open(path)) {
            boolean enabled = bool(cfg, List.of("enabled"), true, warnings,
                    " Enable biome overrides. Default: true. Allowed: true/false. Native biome eligibility still applies.");
            boolean auto = bool(cfg, List.of("auto_add_entries"), true, warnings,
                    " Append missing registered biomes and ore profiles at startup. Default: true. Allowed: true/false. Manual tables are always supported.");
            Object table = cfg.get(List.of("biomes"));
            // A non-table biomes value turns off all overrides for this load, while the file is
            // still saved so comments for enabled and auto_add_entries persist.
            if (table != null && !(table instanceof UnmodifiableConfig)) {
                warnings.add("biomes.toml: biomes must be a TOML table; overrides disabled until corrected");
                ConfigFiles.saveIfChanged(cfg);
                return new BiomeConfig(false, auto, Map.of());
            }
            // LinkedHashSet keeps the file's own entries first, in file order, then appends
            // registered biomes without duplicates.
            Set<String> ids = new LinkedHashSet<>();
            if (table instanceof UnmodifiableConfig existing) ids.addAll(existing.valueMap().keySet());
            if (auto) registered.stream().sorted().forEach(ids::add);
            for (String id : ids) {
                ResourceLocation location = ResourceLocation.tryParse(id);
                // Unparseable or unregistered IDs still go through the reads below, so their
                // defaults and comments get written, but they never enter the result.
                boolean bound = location != null && registered.contains(id);
                if (!bound) warnings.add("biomes.toml: unregistered biome '" + id
                        + "' retained, not applied; no biome is registered by this mod");
                List<String> base = List.of("biomes", id);
                Object value = cfg.get(base);
                // A scalar in place of a biome table is skipped before anything is written under
                // it.
                if (value != null && !(value instanceof UnmodifiableConfig)) {
                    warnings.add("biomes.toml: " + id + " must be a TOML table; entry ignored");
                    continue;
                }
                // The default is false, so auto-added entries stay inert until someone sets active
                // = true.
                boolean active = bool(cfg, path(base, "active"), false, warnings,
                        " Activate this biome's overrides. Default: false. Allowed: true/false. False makes both biome layers neutral; parent disable switches cannot be re-enabled.");
                double sf = multiplier(cfg, base, "standard_frequency", warnings);
                double ss = multiplier(cfg, base, "standard_size", warnings);
                double mf = multiplier(cfg, base, "mega_frequency", warnings);
                double ms = multiplier(cfg, base, "mega_size", warnings);
                Map<String, BiomeOreSettings> ores = new HashMap<>();
                List<String> oreBase = path(base, "ores");
                Object oreTable = cfg.get(oreBase);
                if (oreTable != null && !(oreTable instanceof UnmodifiableConfig)) {
                    warnings.add("biomes.toml: " + id + ".ores must be a table; profile overrides ignored");
                } else {
                    // With auto on, catalog profiles come first, then any extra keys already in
                    // the file.
                    Set<String> oreIds = new LinkedHashSet<>();
                    if (auto) oreIds.addAll(profiles);
                    if (oreTable instanceof UnmodifiableConfig existing) oreIds.addAll(existing.valueMap().keySet());
                    for (String oreId : oreIds) {
                        List<String> op = path(oreBase, oreId);
                        Object ov = cfg.get(op);
                        if (ov != null && !(ov instanceof UnmodifiableConfig)) {
                            warnings.add("biomes.toml: " + id + ".ores." + oreId + " must be a table; ignored");
                            continue;
                        }
                        double oss = multiplier(cfg, op, "standard_size", warnings);
                        double osf = multiplier(cfg, op, "standard_frequency", warnings);
                        double oms = multiplier(cfg, op, "mega_size", warnings);
                        double omf = multiplier(cfg, op, "mega_frequency", warnings);
                        boolean outside = bool(cfg, path(op, "allow_outside_source_biomes"), false, warnings,
                                " Explicitly allow this source profile in this active biome, including enabled non-native dimensions. Default: false. Allowed: true/false. Original hosts/heights remain; this never overrides parent disables.");
                        List<AdditionalOreTarget> targets = targets(cfg, path(op, "additional_targets"), warnings);
                        // Unknown profile keys are still read and documented, but only catalog
                        // profiles enter the map.
                        if (profileIds.contains(oreId))
                            ores.put(oreId, new BiomeOreSettings(osf, oss, omf, oms, outside, targets));
                    }
                }
                // Only a registered, active biome is kept; its ores map may be empty if every
                // profile entry was malformed.
                if (bound && active) resolved.put(location, new BiomeSettings(true, sf, ss, mf, ms, ores));
            }
            ConfigFiles.saveIfChanged(cfg);
            // Resolved entries are returned even when enabled is false, but BiomeConfig.biome then
            // ignores them.
            return new BiomeConfig(enabled, auto, resolved);
        }
    }

    /**
     * Returns the value at base.key if it is a finite number in [0,64], so an integer 2 yields
     * 2.0. Values such as -1, 100, nan or a string yield 1.0 plus a warning, and the file keeps
     * the bad value.
     */
    private static double multiplier(CommentedFileConfig cfg, List<String> base, String key, List<String> warnings) {
        List<String> p = path(base, key);
        // The key suffix picks the explanation text, so standard_frequency and mega_frequency get
        // the frequency text and size keys get the size text.
        boolean frequency = key.endsWith("frequency");
        String meaning = frequency
                ? "Expected source attempts (2 = twice, 0.5 = half); mega cell probability saturates at 1."
                : "Vein size/radius multiplier; bounded by generation safety limits.";
        cfg.setComment(p, " " + meaning + " Default: 1.0. Min: 0.0. Max: 64.0. Unit: multiplier."
                + " Zero disables this generation kind locally." + ORDER + RESTART);
        // Only an absent key receives the default; an existing invalid value is never replaced.
        if (!cfg.contains(p)) cfg.set(p, 1.0D);
        Object value = cfg.get(p);
        if (value instanceof Number n && Double.isFinite(n.doubleValue()) && n.doubleValue() >= 0.0D && n.doubleValue() <= 64.0D)
            return n.doubleValue();
        warnings.add("biomes.toml: " + String.join(".", p) + " must be finite in [0,64]; using 1.0, original value retained");
        return 1.0D;
    }

    /**
     * Accepts only a real TOML boolean; a string "true" or the number 1 falls back to def with a
     * warning.
     */
    private static boolean bool(CommentedFileConfig cfg, List<String> p, boolean def, List<String> warnings, String comment) {
        cfg.setComment(p, comment + RESTART);
        if (!cfg.contains(p)) cfg.set(p, def);
        Object value = cfg.get(p);
        if (value instanceof Boolean b) return b;
        warnings.add("biomes.toml: " + String.join(".", p) + " must be true/false; using " + def + ", original value retained");
        return def;
    }

    /**
     * Reads at most 32 host/ore rows into a new list. Example: 40 rows give one warning, and only
     * the first 32 are checked; a row lacking a string ore adds a warning naming its index.
     */
    private static List<AdditionalOreTarget> targets(CommentedFileConfig cfg, List<String> p, List<String> warnings) {
        cfg.setComment(p, " Explicit additional host/ore pairs, used only when active=true and allow_outside_source_biomes=true."
                + " Default: []. Max: 32 pairs. host: registered block ID or #block_tag."
                + " ore: an output of this profile; air/block entities forbidden."
                + " Example: [{host = \"#minecraft:base_stone_overworld\", ore = \"minecraft:ancient_debris\"}]."
                + " Native targets are retained." + RESTART);
        if (!cfg.contains(p)) cfg.set(p, List.of());
        Object value = cfg.get(p);
        List<AdditionalOreTarget> result = new ArrayList<>();
        if (value instanceof List<?> rows) {
            if (rows.size() > 32) warnings.add("biomes.toml: " + String.join(".", p) + " exceeds 32 targets; excess rows ignored");
            for (int i = 0; i < Math.min(rows.size(), 32); i++) {
                Object row = rows.get(i);
                // Rows may arrive as NightConfig tables or plain maps; anything else becomes an
                // empty map, which then fails the string check.
                Map<?, ?> map = row instanceof UnmodifiableConfig c ? c.valueMap() : row instanceof Map<?, ?> m ? m : Map.of();
                if (map.get("host") instanceof String host && map.get("ore") instanceof String ore) result.add(new AdditionalOreTarget(host, ore));
                else warnings.add("biomes.toml: " + String.join(".", p) + "[" + i + "] requires string host and ore; ignored");
            }
            return result;
        }
        // A scalar or table here yields an empty list rather than an error.
        warnings.add("biomes.toml: " + String.join(".", p) + " must be an array of host/ore tables; ignored");
        return result;
    }

    /**
     * Builds a fresh list each time, so base paths reused across calls are never mutated.
     */
    private static List<String> path(List<String> base, String key) {
        List<String> result = new ArrayList<>(base);
        result.add(key);
        return result;
    }
}
