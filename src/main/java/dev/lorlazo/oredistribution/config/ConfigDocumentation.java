/*
 * Writes explanatory comments onto keys of the general, per-dimension and per-ore config files,
 * stating each key's meaning, default and allowed range. It only calls setComment and never reads
 * or changes values. general, dimension and ore each receive the settings object for their
 * section, so the "Default:" text shows those values. All three funnel into note, which formats a
 * single comment line. flag, scale and budget are thin wrappers that supply the range text for
 * booleans, multipliers and integer limits.
 */
package dev.lorlazo.oredistribution.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import dev.lorlazo.oredistribution.catalog.OreProfile;

import java.util.List;

final class ConfigDocumentation {
    private static final String RESTART = " Restart required; affects new chunks only.";
    private static final String ORDER = " Order: source x global x dimension x ore profile x biome general x biome ore profile. Parent disables cannot be re-enabled.";

    private ConfigDocumentation() {
    }

    /**
     * Documents the main config: schema version, general switches, global multipliers and the
     * budget table, taking default text from d.
     */
    static void general(CommentedFileConfig cfg, GeneralSettings d) {
        // The default shown is the schema constant from ConfigRepository, not a value from d.
        note(cfg, List.of("schema_version"), ConfigRepository.SCHEMA_VERSION, "read-only integer", "Config schema; maintained by the mod.");
        // The default text is d.takeoverMode() rendered with its toString.
        note(cfg, List.of("general", "takeover_mode"), d.takeoverMode(), "OFF/SAFE/STRICT",
                "OFF preserves native generation. SAFE controls verified sources and retains unsupported ones. STRICT aborts for unsafe sources.");
        flag(cfg, List.of("general", "standard_enabled"), d.standardEnabled(), "Generate managed standard veins.");
        flag(cfg, List.of("general", "mega_enabled"), d.megaEnabled(), "Generate managed mega deposits.");
        // The description warns that flipping this changes how new chunks are laid out.
        flag(cfg, List.of("general", "secret_salt_enabled"), d.secretSaltEnabled(),
                "Use the existing world-specific private salt. False derives streams from the public world seed; changing this changes new-chunk layout.");
        flag(cfg, List.of("general", "structure_protection"), d.structureProtection(),
                "Shield structure pieces in every target chunk, including neighbours. Unresolved references are protected conservatively.");

        // Mega multipliers get the extra per-cell probability sentence from scale; standard ones
        // do not.
        scale(cfg, List.of("global", "standard_frequency"), d.globalStandardFrequency(), false);
        scale(cfg, List.of("global", "standard_size"), d.globalStandardSize(), false);
        scale(cfg, List.of("global", "mega_frequency"), d.globalMegaFrequency(), true);
        scale(cfg, List.of("global", "mega_size"), d.globalMegaSize(), true);

        // Each budget shows d's value as the default next to a fixed maximum; for example
        // max_standard_vein_size renders "Min: 1. Max: 64." with the count unit.
        SafetyBudget b = d.budget();
        budget(cfg, "max_profiles_per_chunk", b.maxProfilesPerChunk(), 4_096,
                "Profile visits across standard and mega passes.");
        budget(cfg, "max_standard_attempts_per_chunk", b.maxStandardAttemptsPerChunk(), 65_536,
                "Final source/custom anchors examined across all profiles.");
        budget(cfg, "max_mega_candidates_per_chunk", b.maxMegaCandidatesPerChunk(), 4_096,
                "Mega deposits built; cheap remote probes have a separate limit.");
        budget(cfg, "max_mega_branches", b.maxMegaBranches(), 256,
                "Branches per deposit. Stamp count is additionally bounded to 256.");
        budget(cfg, "max_mega_radius", b.maxMegaRadius(), 256,
                "Maximum radius in blocks; additionally normalized to the complete cell scan envelope.");
        budget(cfg, "max_candidate_positions_per_chunk", b.maxCandidatePositionsPerChunk(), 4_000_000,
                "Examined block positions before host/density rejection, including direct source writes.");
        budget(cfg, "max_block_placements_per_chunk", b.maxBlockPlacementsPerChunk(), 1_000_000,
                "Successful changed block writes across all controlled generators.");
        // The millis value is cast to int for budget's signature, and the key suffix selects the
        // milliseconds unit.
        budget(cfg, "gen_time_warn_millis", (int) b.genTimeWarnMillis(), 60_000,
                "Elapsed generation warning threshold in milliseconds; diagnostics only, work is limited by the other budgets.");

        // These budgets cap work inside source replay and mega probing, separate from the
        // per-chunk limits above.
        budget(cfg, "max_source_replay_passes_per_chunk", b.maxSourceReplayPassesPerChunk(), 65_536,
                "Complete source placement-chain passes; extreme frequency is capped here.");
        budget(cfg, "max_placement_modifier_positions_per_chunk", b.maxPlacementModifierPositionsPerChunk(), 4_000_000,
                "Source modifier input/output positions; stops excessive count/noise-provider streams.");
        budget(cfg, "max_mega_cell_probes_per_chunk", b.maxMegaCellProbesPerChunk(), 1_000_000,
                "Remote cell probes; sampling adds no chunk tickets.");
        budget(cfg, "max_standard_vein_size", b.maxStandardVeinSize(), 64,
                "Bounded SOURCE size and CUSTOM candidate count per vein, in blocks.");
        // The description states the cell size of 128 blocks, so a radius of 16 cells spans 2048
        // blocks each way.
        budget(cfg, "max_mega_scan_radius_cells", b.maxMegaScanRadiusCells(), 16,
                "Neighbour cell radius. Each cell is 128 blocks; geometry is normalized consistently in every chunk to fit this envelope.");
    }

    /**
     * Documents one dimension table, with all keys nested under the dimension id.
     */
    static void dimension(CommentedFileConfig cfg, String id, DimensionSettings d) {
        flag(cfg, List.of(id, "enabled"), d.enabled(),
                "Enable takeover in this dimension. Default true only for the Overworld and Nether; other dimensions require explicit enablement.");
        scale(cfg, List.of(id, "standard_frequency"), d.standardFrequency(), false);
        scale(cfg, List.of(id, "standard_size"), d.standardSize(), false);
        scale(cfg, List.of(id, "mega_frequency"), d.megaFrequency(), true);
        scale(cfg, List.of(id, "mega_size"), d.megaSize(), true);
        flag(cfg, List.of(id, "structure_protection"), d.structureProtection(),
                "Shield structures when global structure protection is also enabled.");
        // The default text is the literal auto for both Y overrides, whatever d holds.
        note(cfg, List.of(id, "min_y_override"), "auto", "auto or a 32-bit integer",
                "Absolute lower Y in blocks, intersected with the actual dimension minY. auto follows the generator's full height; an empty intersection aborts startup.");
        note(cfg, List.of(id, "max_y_override"), "auto", "auto or a 32-bit integer",
                "Absolute upper Y in blocks, intersected with the actual dimension maxY. auto supports custom-height dimensions; an empty intersection aborts startup.");
    }

    /**
     * Documents one ore profile file, whose keys sit at the file root: enabled, standard.*, mega.*
     * and custom.*. CUSTOM defaults come from the profile's source data where it exists, otherwise
     * from CustomOreSettings.defaults().
     */
    static void ore(CommentedFileConfig cfg, OreProfile p, OreSettings d) {
        flag(cfg, List.of("enabled"), d.enabled(),
                "Control this source profile; false suppresses this verified source without replacing it in enabled dimensions.");
        scale(cfg, List.of("standard", "frequency"), d.standardFrequency(), false);
        scale(cfg, List.of("standard", "size"), d.standardSize(), false);

        // mega.enabled is documented as subordinate to the parent mega switches.
        flag(cfg, List.of("mega", "enabled"), d.megaEnabled(),
                "Allow this profile's mega deposits when all parent mega switches are enabled.");
        scale(cfg, List.of("mega", "frequency"), d.megaFrequency(), true);
        scale(cfg, List.of("mega", "size"), d.megaSize(), true);
        // The allowed text lists the five shape names as written.
        note(cfg, List.of("mega", "shape"), d.megaShape(), "ELLIPSOID_CLUSTER/BRANCHING_LODE/RIBBON/STRATIFORM/PIPE",
                "Deposit geometry.");
        // The density range text is fixed at [0,1], unlike the open-ended multipliers.
        note(cfg, List.of("mega", "density"), d.megaDensity(), "Min: 0.0. Max: 1.0. Unit: retained volume fraction",
                "Zero places no ore; one fills the replaceable volume. Shape stays independent of density.");
        note(cfg, List.of("mega", "thickness"), d.megaThickness(), "Min: 0.0. Max: finite non-negative number. Unit: radius multiplier",
                "Controls stamp thickness; safety limits may normalize large geometry.");
        note(cfg, List.of("mega", "length"), d.megaLength(), "Min: 0.0. Max: finite non-negative number. Unit: path-length multiplier",
                "Controls path length; maximum 256 stamps and the common scan envelope bound geometry.");

        // c only supplies default text for these comments.
        CustomOreSettings c = CustomOreSettings.defaults();
        // List defaults are shown as a phrase because the real default depends on the detected
        // source.
        note(cfg, List.of("custom", "output_blocks"), "detected source output IDs",
                "array of registered non-air block IDs without block entities",
                "Candidate CUSTOM outputs; source outputs are the fallback when empty. Invalid IDs are reported.");
        note(cfg, List.of("custom", "replace_targets"), "detected source hosts",
                "array of block IDs or #block_tag references",
                "CUSTOM host predicates; only matching natural blocks in unfinished chunks are written.");
        // The Y range is documented as ±30000000 blocks and is interpreted through min_anchor.
        note(cfg, List.of("custom", "min_y"), c.minY(), "Min: -30000000. Max: 30000000. Unit: blocks",
                "Anchor lower Y interpreted by min_anchor, then intersected with actual dimension bounds. An empty band generates nothing.");
        note(cfg, List.of("custom", "max_y"), c.maxY(), "Min: -30000000. Max: 30000000. Unit: blocks",
                "Anchor upper Y interpreted by max_anchor; never clamped into a pile at a dimension boundary.");
        note(cfg, List.of("custom", "min_anchor"), c.minAnchor(), "ABSOLUTE/ABOVE_BOTTOM/BELOW_TOP",
                "Interpret min_y against the full dimension bounds.");
        note(cfg, List.of("custom", "max_anchor"), c.maxAnchor(), "ABSOLUTE/ABOVE_BOTTOM/BELOW_TOP",
                "Interpret max_y against the full dimension bounds.");
        note(cfg, List.of("custom", "distribution"), c.distribution(), "UNIFORM/TRIANGLE",
                "CUSTOM standard and mega anchor-height distribution within the configured inclusive band.");
        // The default is the profile's own baseline expected attempts, and the order text is
        // written inline here instead of through scale.
        note(cfg, List.of("custom", "attempts_per_chunk"), p.placement().baseExpectedAttempts(),
                "Min: 0.0. Max: finite non-negative number. Unit: expected attempts/chunk",
                "CUSTOM baseline before all frequency layers; actual work is bounded by standard attempt limits. "
                        + "Order: source x global x dimension x ore profile x biome general x biome ore profile. "
                        + "Parent disables cannot be re-enabled.");
        // With a source size of 9, the minimum shows 4 (9/2 rounded down) and the maximum 9; a
        // size of 1 shows 1 for both through Math.max. Without source data, the CustomOreSettings
        // defaults are shown.
        note(cfg, List.of("custom", "min_vein_blocks"),
                p.oreConfiguration() == null ? c.minVeinBlocks() : Math.max(1, p.oreConfiguration().size / 2),
                "Min: 1. Max: 1000000. Unit: candidates/vein",
                "Minimum baseline size before multipliers; final size is capped by max_standard_vein_size.");
        note(cfg, List.of("custom", "max_vein_blocks"),
                p.oreConfiguration() == null ? c.maxVeinBlocks() : Math.max(1, p.oreConfiguration().size),
                "Min: 1. Max: 1000000. Unit: candidates/vein",
                "Maximum baseline size before multipliers; must be at least min_vein_blocks.");
        // The default comes from the source's air-exposure discard chance when present.
        note(cfg, List.of("custom", "air_discard_chance"),
                p.oreConfiguration() == null ? c.airDiscardChance() : p.oreConfiguration().discardChanceOnAirExposure,
                "Min: 0.0. Max: 1.0. Unit: probability",
                "Chance to reject an exposed CUSTOM block; checked before reserving a write.");
    }

    /**
     * Booleans always get the range text true/false.
     */
    private static void flag(CommentedFileConfig cfg, List<String> path, boolean def, String description) {
        note(cfg, path, def, "true/false", description);
    }

    /**
     * Shared multiplier comment; mega adds the 0.04-per-cell baseline, which saturates at one
     * deposit per cell.
     */
    private static void scale(CommentedFileConfig cfg, List<String> path, double def, boolean mega) {
        note(cfg, path, def, "Min: 0.0. Max: finite non-negative number. Unit: multiplier",
                "Zero disables this generation kind. Frequency 2 doubles the expectation; 0.5 halves it. Size is bounded by safety limits."
                        + (mega ? " Mega probability is 0.04 per 128x128 cell before layers, saturating at one deposit per cell." : "")
                        + " Order: source x global x dimension x ore profile x biome general x biome ore profile."
                        + " Parent disables cannot be re-enabled.");
    }

    /**
     * The unit is picked by key suffix: only keys ending in millis say milliseconds.
     */
    private static void budget(CommentedFileConfig cfg, String key, int def, int max, String description) {
        note(cfg, List.of("budget", key), def, "Min: 1. Max: " + max + ". Unit: " + (key.endsWith("millis") ? "milliseconds" : "count/blocks as described"),
                description + " Reaching a work limit stops remaining controlled work and reports a warning.");
    }

    /**
     * Renders " description Default: def. Allowed: range." plus the restart note, with a leading
     * space, replacing any earlier comment on that path each time. def is rendered with its
     * toString.
     */
    private static void note(CommentedFileConfig cfg, List<String> path, Object def, String range, String description) {
        cfg.setComment(path, " " + description + " Default: " + def + ". Allowed: " + range + ". Restart required; affects new chunks only.");
    }
}
