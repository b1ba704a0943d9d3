/*
 * Runs once per server start to turn the registry contents and configuration into published
 * generation state. onServerAboutToStart calls initialize, which migrates config into the world
 * and scans the ore catalog. It then loads the config and either publishes a catalog-only session
 * when takeover is OFF, or builds a salt, seeds and a plan and publishes them through
 * OreDistributionRuntime. Config and plan build failures propagate and stop the server, while any
 * other exception clears the runtime so generation stays vanilla. onServerStopping clears the same
 * shared state, so nothing published in one session is seen by the next.
 */
package dev.lorlazo.oredistribution.runtime;

import com.mojang.logging.LogUtils;

import dev.lorlazo.oredistribution.catalog.DetectionConfidence;
import dev.lorlazo.oredistribution.catalog.OreCatalogScanner;
import dev.lorlazo.oredistribution.catalog.OreCatalogSnapshot;
import dev.lorlazo.oredistribution.config.ConfigFiles;
import dev.lorlazo.oredistribution.config.ConfigLocation;
import dev.lorlazo.oredistribution.config.ConfigRepository;
import dev.lorlazo.oredistribution.config.GeneralSettings;
import dev.lorlazo.oredistribution.config.GenerationStrategy;
import dev.lorlazo.oredistribution.config.LoadedConfig;
import dev.lorlazo.oredistribution.config.TakeoverMode;
import dev.lorlazo.oredistribution.generation.RuntimeGenerationPlan;
import dev.lorlazo.oredistribution.generation.RuntimePlanBuilder;
import dev.lorlazo.oredistribution.random.SecretSaltManager;
import dev.lorlazo.oredistribution.random.SeedDerivationService;
import dev.lorlazo.oredistribution.report.CompatibilityReportService;
import dev.lorlazo.oredistribution.util.OreDistributionConstants;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;

/**
 * Owns the server-start pipeline: catalog scan, config load, salt management, plan build, and a
 * readable startup summary.
 */
public final class OreDistributionLifecycle {
    private static final Logger LOGGER = LogUtils.getLogger();

    private OreDistributionLifecycle() {
    }

    /**
     * Both strict exception types are rethrown from a method with no throws clause, so they must
     * be unchecked; the generic catch after them only sees the remaining failures.
     */
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        try {
            initialize(event.getServer());
        } catch (RuntimePlanBuilder.PlanBuildException | ConfigFiles.LoadException strict) {
            // Strict plan/config failures abort the server start.
            throw strict;
        } catch (Exception e) {
            // Any other failure: log and continue with vanilla generation.
            LOGGER.error("[oredistribution] initialization failed; leaving vanilla generation untouched", e);
            // Clearing here drops anything already published, including a plan set just before
            // report writing failed, so active() reports false.
            OreDistributionRuntime.clear();
        }
    }

    private static void initialize(MinecraftServer server) throws IOException {
        RegistryAccess registryAccess = server.registryAccess();
        Path worldRoot = server.getWorldPath(LevelResource.ROOT);
        Path serverConfig = worldRoot.resolve("serverconfig");

        // A migration IOException is rewrapped as LoadException so it falls into the strict branch
        // and aborts the start instead of continuing.
        try {
            ConfigLocation.migrate(ConfigLocation.sharedRoot(), worldRoot);
        } catch (IOException failure) {
            throw new ConfigFiles.LoadException("Cannot safely import the first world's configuration", failure);
        }

        OreCatalogSnapshot snapshot = new OreCatalogScanner(registryAccess).scan();
        LoadedConfig config = new ConfigRepository().loadOrCreate(ConfigLocation.sharedRoot(), snapshot);
        for (String warning : config.warnings()) {
            LOGGER.warn("[oredistribution] config: {}", warning);
        }

        // Reports go under the world's serverconfig/oredistribution/generated directory, per
        // world, while the config itself is loaded from the shared root.
        Path generated = serverConfig.resolve(OreDistributionConstants.CONFIG_DIR).resolve("generated");
        GeneralSettings general = config.general();
        CompatibilityReportService reports = new CompatibilityReportService();

        // With takeover OFF the catalog and config are still published and reported, but no plan
        // is set and no salt is read or created.
        if (general.takeoverMode() == TakeoverMode.OFF) {
            OreDistributionRuntime.publishSessionOnly(snapshot, config);
            reports.writeAll(generated, snapshot, config, false);
            LOGGER.info("[oredistribution] takeover mode OFF: catalogued {} profiles; generation untouched",
                    snapshot.profiles().size());
            return;
        }

        boolean saltCreated = false;
        byte[] salt;
        if (general.secretSaltEnabled()) {
            SecretSaltManager.SaltResult result = SecretSaltManager.ensure(worldRoot);
            salt = result.salt();
            saltCreated = result.created();
        } else {
            // No stored secret: derive the salt from the world seed.
            salt = deriveFromWorldSeed(server);
        }
        SeedDerivationService seeds = new SeedDerivationService(salt);
        // The service is built before the salt array is wiped; reversing the two would hand it the
        // wiped bytes.
        SecretSaltManager.wipe(salt);

        RuntimeGenerationPlan plan = new RuntimePlanBuilder().build(snapshot, config, seeds);
        OreDistributionRuntime.publish(plan, snapshot, config);
        reports.writeAll(generated, snapshot, config, true);

        // For the summary, high counts profiles detected with HIGH confidence, and sourceCompat
        // counts profiles whose configured strategy is SOURCE_COMPAT.
        long high = snapshot.profiles().stream().filter(p -> p.confidence() == DetectionConfidence.HIGH).count();
        long sourceCompat = snapshot.profiles().stream()
                .filter(p -> config.ore(p.profileId()).strategy() == GenerationStrategy.SOURCE_COMPAT).count();
        LOGGER.info("[oredistribution] ACTIVE mode={} dimensions={} (enabled {}) profiles={} (high {}, source-compat {}) unresolved={} suppressed={} salt={}",
                general.takeoverMode(), snapshot.dimensions().size(), plan.dimensionPlans().size(),
                snapshot.profiles().size(), high, sourceCompat, snapshot.unresolved().size(),
                plan.suppression().size(), saltCreated ? "created" : "loaded");
    }

    /**
     * Fills SALT_LENGTH bytes by repeating the seed's eight bytes lowest first, so with 32 bytes
     * the pattern appears four times; for example index 9 uses shift (9 % 8) * 8 = 8, the seed's
     * second-lowest byte, the same as index 1.
     */
    private static byte[] deriveFromWorldSeed(MinecraftServer server) {
        long seed = server.getWorldData().worldGenOptions().seed();
        byte[] out = new byte[OreDistributionConstants.SALT_LENGTH];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (seed >>> ((i % 8) * 8));
        }
        return out;
    }

    public static void onServerStopping(ServerStoppingEvent event) {
        OreDistributionRuntime.clear();
    }
}
