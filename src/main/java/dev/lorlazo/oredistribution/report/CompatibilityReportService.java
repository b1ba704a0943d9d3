/*
 * Builds a compatibility report from an ore catalog snapshot and the loaded config, then writes it
 * as one text file and four pretty-printed JSON files into a single directory. writeAll drives
 * everything: it makes the directory and writes the text report first, then catalog.json,
 * unresolved-features.json, source-defaults.json and biomes.json, in that order. Every file goes
 * through writeString, which writes a sibling temp file and moves it over the target. Besides its
 * parameters, the text report also reads the runtime's current plan through the static
 * OreDistributionRuntime.plan(). The only state kept between calls is the static logger and the
 * Gson instance.
 */
package dev.lorlazo.oredistribution.report;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import dev.lorlazo.oredistribution.catalog.BiomeInfo;
import dev.lorlazo.oredistribution.catalog.DimensionInfo;
import dev.lorlazo.oredistribution.catalog.OreCatalogSnapshot;
import dev.lorlazo.oredistribution.catalog.OreProfile;
import dev.lorlazo.oredistribution.config.LoadedConfig;
import dev.lorlazo.oredistribution.config.OreSettings;
import dev.lorlazo.oredistribution.generation.RuntimeGenerationPlan;
import dev.lorlazo.oredistribution.generation.SourceReplayFactory;
import dev.lorlazo.oredistribution.runtime.OreDistributionRuntime;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;

/**
 * Writes the human-readable compatibility report
 * ({@code compatibility-report.txt}) plus the structured JSON companions into
 * the given directory. Each write replaces the previous report.
 */
public final class CompatibilityReportService {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing indents the JSON files so they can be read and diffed by hand; one shared
     * instance serves every call.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Any IOException stops the remaining writes. Files already written keep their new content,
     * and later ones are left as they were. The failure is only logged, so callers never learn of
     * it; exceptions other than IOException still propagate.
     */
    public void writeAll(Path generatedDir, OreCatalogSnapshot snapshot, LoadedConfig config, boolean planActive) {
        try {
            Files.createDirectories(generatedDir);
            writeText(generatedDir.resolve("compatibility-report.txt"), snapshot, config, planActive);
            writeString(generatedDir.resolve("catalog.json"), GSON.toJson(buildCatalog(snapshot, config)));
            writeString(generatedDir.resolve("unresolved-features.json"), GSON.toJson(buildUnresolved(snapshot)));
            writeString(generatedDir.resolve("source-defaults.json"), GSON.toJson(buildSourceDefaults(snapshot)));
            writeString(generatedDir.resolve("biomes.json"), GSON.toJson(buildBiomes(snapshot, config)));
            LOGGER.info("[oredistribution] wrote compatibility report to {}", generatedDir);
        } catch (IOException e) {
            // Logging e.toString() records the exception class and message but not the stack
            // trace.
            LOGGER.warn("[oredistribution] failed to write compatibility report: {}", e.toString());
        }
    }

    /**
     * The whole report is built in memory and written with a single writeString call, so a failure
     * partway through building never leaves a half-written text file.
     */
    private void writeText(Path path, OreCatalogSnapshot snapshot, LoadedConfig config, boolean planActive) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("Ore Distribution — Compatibility Report\n");
        sb.append("=======================================\n\n");
        sb.append("Takeover mode : ").append(config.general().takeoverMode()).append('\n');
        sb.append("Plan active   : ").append(planActive).append('\n');
        sb.append("Editable files: config/oredistribution/ (shared across saves)\n");
        sb.append("Biomes        : ").append(snapshot.biomes().size())
                .append(" registered; overrides enabled=").append(config.biomeConfig().enabled())
                .append("; active entries=").append(config.biomeConfig().biomes().size()).append('\n');
        // Two newlines end the header block with a blank separator line before the dimensions
        // section.
        sb.append("Fingerprint   : ").append(config.fingerprint()).append("\n\n");

        sb.append("Dimensions (").append(snapshot.dimensions().size()).append("):\n");
        for (DimensionInfo dim : snapshot.dimensions()) {
            boolean enabled = config.dimension(dim.id()).enabled();
            sb.append("  - ").append(dim.id())
                    .append("  enabled=").append(enabled)
                    .append("  y=[").append(dim.minY()).append(',').append(dim.maxY()).append(']')
                    .append("  biomes=").append(dim.biomes().size())
                    .append('\n');
        }
        sb.append('\n');

        sb.append("Configuration warnings:\n");
        // The warnings section merges the config's warnings with the diagnostics of whatever plan
        // the runtime holds right now. When plan() returns null, only the config warnings are
        // listed, whatever planActive says.
        config.warnings().forEach(w -> sb.append("  - ").append(w).append('\n'));
        RuntimeGenerationPlan activePlan = OreDistributionRuntime.plan();
        if (activePlan != null) {
            activePlan.diagnostics().forEach(w -> sb.append("  - ").append(w).append('\n'));
        }
        sb.append("High-confidence ore profiles (").append(snapshot.profiles().size()).append("):\n");
        for (OreProfile pr : snapshot.profiles()) {
            OreSettings s = config.ore(pr.profileId());
            sb.append("  - ").append(pr.profileId())
                    .append("  [").append(pr.confidence()).append(" via ").append(pr.detectedBy()).append("]")
                    .append("  strategy=").append(s.strategy())
                    .append("  size=").append(pr.oreConfiguration() != null ? pr.oreConfiguration().size : -1)
                    .append("  expAttempts=").append(round3(pr.placement().baseExpectedAttempts()));
            // For approximate placements, the unknown modifiers are appended so a reader knows the
            // attempt figure is an estimate.
            if (pr.placement().approximate()) {
                sb.append("  (source metadata estimate: ").append(pr.placement().unknownModifiers())
                        .append("; standard SOURCE retains the complete modifier chain)");
            }
            sb.append("  dims=").append(pr.candidateDimensions().size());
            sb.append('\n');
        }
        sb.append('\n');

        sb.append("Unresolved / ambiguous candidates (").append(snapshot.unresolved().size()).append("):\n");
        for (OreCatalogSnapshot.UnresolvedFeature u : snapshot.unresolved()) {
            sb.append("  - ").append(u.featureId())
                    .append("  [").append(u.confidence()).append("]")
                    .append("  ").append(u.reason()).append('\n');
        }
        sb.append('\n');

        // Ignored features are listed with their reason only, without a confidence value, unlike
        // unresolved ones.
        sb.append("Detected but unused by any biome, so left untouched (")
                .append(snapshot.ignored().size()).append("):\n");
        for (OreCatalogSnapshot.IgnoredFeature ig : snapshot.ignored()) {
            sb.append("  - ").append(ig.featureId())
                    .append("  ").append(ig.reason()).append('\n');
        }
        sb.append("\nNote: compatibility covers mods/datapacks using the standard registry, configured/placed\n");
        sb.append("feature, biome-decoration and chunk-status pipeline. Features that mutate chunks outside\n");
        sb.append("that pipeline are reported here and never suppressed automatically.\n");

        writeString(path, sb.toString());
    }

    /**
     * The catalog repeats the dimension list from the text report in machine-readable form and
     * embeds the same biome array that biomes.json receives, because both come from buildBiomes.
     */
    private JsonObject buildCatalog(OreCatalogSnapshot snapshot, LoadedConfig config) {
        JsonObject root = new JsonObject();
        root.addProperty("fingerprint", config.fingerprint());
        root.addProperty("takeover_mode", config.general().takeoverMode().name());

        JsonArray dims = new JsonArray();
        for (DimensionInfo dim : snapshot.dimensions()) {
            JsonObject d = new JsonObject();
            d.addProperty("id", dim.id().toString());
            d.addProperty("enabled", config.dimension(dim.id()).enabled());
            d.addProperty("min_y", dim.minY());
            d.addProperty("max_y", dim.maxY());
            d.addProperty("biome_count", dim.biomes().size());
            dims.add(d);
        }
        root.add("dimensions", dims);

        JsonArray profiles = new JsonArray();
        for (OreProfile pr : snapshot.profiles()) {
            JsonObject p = new JsonObject();
            p.addProperty("id", pr.profileId());
            p.addProperty("source", pr.placedFeatureId().toString());
            p.addProperty("mod", pr.namespace());
            p.addProperty("confidence", pr.confidence().name());
            p.addProperty("detected_by", pr.detectedBy());
            p.addProperty("suppression_safe", pr.suppressionSafe());
            // guarded_source_replay and source_modifier_chain_retained both come from
            // SourceReplayFactory.canGuard, so the two keys always carry the same value.
            p.addProperty("guarded_source_replay", SourceReplayFactory.canGuard(pr));
            p.addProperty("size", pr.oreConfiguration() != null ? pr.oreConfiguration().size : -1);
            p.addProperty("expected_attempts", round3(pr.placement().baseExpectedAttempts()));
            // scaling_approximate and placement_metadata_approximate are both read from
            // placement().approximate(), so they never differ.
            p.addProperty("scaling_approximate", pr.placement().approximate());
            p.addProperty("placement_metadata_approximate", pr.placement().approximate());
            p.addProperty("source_modifier_chain_retained", SourceReplayFactory.canGuard(pr));
            JsonArray dimArr = new JsonArray();
            // Candidate dimensions are written as their location strings, in the order the
            // profile's collection iterates them.
            pr.candidateDimensions().forEach(k -> dimArr.add(k.location().toString()));
            p.add("candidate_dimensions", dimArr);
            profiles.add(p);
        }
        root.add("profiles", profiles);

        root.add("biomes", buildBiomes(snapshot, config));

        return root;
    }

    private JsonArray buildBiomes(OreCatalogSnapshot snapshot, LoadedConfig config) {
        JsonArray all = new JsonArray();
        for (BiomeInfo biome : snapshot.biomes()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", biome.id().toString());
            entry.addProperty("active", config.biomeConfig().biome(biome.id()).active());
            JsonArray dims = new JsonArray();
            // The dimension ids are sorted before output, so the array order is stable and does
            // not depend on how the biome's set iterates.
            biome.dimensions().stream().sorted().forEach(id -> dims.add(id.toString()));
            entry.add("possible_dimensions", dims);
            all.add(entry);
        }
        return all;
    }

    private JsonArray buildUnresolved(OreCatalogSnapshot snapshot) {
        JsonArray arr = new JsonArray();
        for (OreCatalogSnapshot.UnresolvedFeature u : snapshot.unresolved()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", u.featureId().toString());
            o.addProperty("confidence", u.confidence().name());
            o.addProperty("reason", u.reason());
            arr.add(o);
        }
        return arr;
    }

    /**
     * The result is keyed by profileId. If two profiles shared an id, JsonObject.add would replace
     * the earlier entry, so only the last one would remain. When there is no ore configuration,
     * size falls back to -1 and discard_on_air to 0.0.
     */
    private JsonObject buildSourceDefaults(OreCatalogSnapshot snapshot) {
        JsonObject root = new JsonObject();
        for (OreProfile pr : snapshot.profiles()) {
            JsonObject p = new JsonObject();
            p.addProperty("size", pr.oreConfiguration() != null ? pr.oreConfiguration().size : -1);
            p.addProperty("discard_on_air", pr.oreConfiguration() != null ? pr.oreConfiguration().discardChanceOnAirExposure : 0.0f);
            p.addProperty("expected_attempts", round3(pr.placement().baseExpectedAttempts()));
            root.add(pr.profileId(), p);
        }
        return root;
    }

    /**
     * The temp file is named after the target, so catalog.json is first written as
     * catalog.json.tmp in the same directory and then moved over catalog.json, replacing any old
     * copy. After a successful move the finally block finds nothing to delete. If the move fails,
     * it removes the leftover temp file before the exception propagates.
     */
    private static void writeString(Path path, String content) throws IOException {
        Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
        Files.write(tmp, content.getBytes(StandardCharsets.UTF_8));
        try {
            Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(tmp);
        }
    }

    /**
     * Rounds to three decimals: 2.34567 becomes 2345.67, Math.round gives 2346, and dividing gives
     * 2.346. Halves round up, so 0.0005 becomes 0.001, while -0.0005 becomes 0.0. NaN comes back
     * as 0.0, because Math.round(NaN) is 0.
     */
    private static double round3(double v) {
        return Math.round(v * 1000.0) / 1000.0;
    }
}
