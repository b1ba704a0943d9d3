/*
 * Copies ore-distribution config files from a world's legacy serverconfig folder into the shared
 * config directory, never overwriting existing files. migrate builds both roots and hands them to
 * migrateRoots. Before copying, migrateRoots writes a marker file holding the source path, and it
 * deletes the marker only after every copy, so a later call resumes from that recorded source.
 * copyIfAbsent stages each file in a temp file beside its target and then moves it into place.
 */
package dev.lorlazo.oredistribution.config;

import dev.lorlazo.oredistribution.util.OreDistributionConstants;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLPaths;

public final class ConfigLocation {
    private ConfigLocation() {
    }

    public static Path sharedRoot() {
        return FMLPaths.CONFIGDIR.get();
    }

    public static void migrate(final Path configDirectory, final Path worldRoot) throws IOException {
        final var destination = configDirectory.resolve(OreDistributionConstants.CONFIG_DIR);
        final var legacy = worldRoot.resolve("serverconfig").resolve(OreDistributionConstants.CONFIG_DIR);
        migrateRoots(destination, legacy);
    }

    public static void migrateRoots(final Path target, final Path legacy) throws IOException {
        final var destination = target.toAbsolutePath().normalize();
        var source = legacy.toAbsolutePath().normalize();
        // The marker records the import source so an interrupted import resumes from the same place
        final var marker = destination.resolve(".legacy-import-in-progress");
        final var pending = Files.isRegularFile(marker);
        // Without a marker, any existing config file or ores entry means the destination is
        // already set up, so nothing is imported.
        if (!pending && (Files.exists(destination.resolve("general.toml"))
                || Files.exists(destination.resolve("dimensions.toml"))
                || Files.exists(destination.resolve("biomes.toml"))
                || Files.exists(destination.resolve("ores")))) {
            return;
        }
        if (pending) {
            // Resume from the recorded source, which may differ from the legacy path passed in.
            source = Path.of(Files.readString(marker)).toAbsolutePath().normalize();
        }
        if (!Files.isDirectory(source)) {
            if (pending) {
                // A pending import whose source is gone cannot be finished, so this fails instead
                // of returning quietly with a partial import.
                throw new IOException("Pending config import source is unavailable: " + source);
            }
            return;
        }
        if (Files.isSymbolicLink(destination) || Files.isSymbolicLink(source)) {
            throw new IOException("Config import roots must not be symbolic links");
        }
        Files.createDirectories(destination);
        if (!pending) {
            // CREATE_NEW makes this fail if a marker already exists.
            Files.writeString(marker, source.toString(), StandardOpenOption.CREATE_NEW);
        }
        for (final var file : List.of("general.toml", "dimensions.toml", "biomes.toml")) {
            copyIfAbsent(source.resolve(file), destination.resolve(file));
        }
        final var legacyOres = source.resolve("ores");
        if (Files.isDirectory(legacyOres) && !Files.isSymbolicLink(legacyOres)) {
            try (final Stream<Path> walk = Files.walk(legacyOres)) {
                for (final var file : walk.filter(Files::isRegularFile).toList()) {
                    if (!Files.isSymbolicLink(file) && file.getFileName().toString().endsWith(".toml")) {
                        copyIfAbsent(file, destination.resolve("ores").resolve(legacyOres.relativize(file)));
                    }
                }
            }
        }
        // Any exception above skips this line, leaving the marker so the next call resumes.
        Files.delete(marker);
    }

    private static void copyIfAbsent(final Path source, final Path target) throws IOException {
        if (!Files.isRegularFile(source) || Files.isSymbolicLink(source) || Files.exists(target)) {
            return;
        }
        Files.createDirectories(target.getParent());
        // Staging in the target's own directory keeps the move on one file system, so an atomic
        // move can be attempted.
        final var staged = Files.createTempFile(target.getParent(), "ore-config-import-", ".tmp");
        try {
            Files.copy(source, staged, StandardCopyOption.REPLACE_EXISTING);
            try {
                Files.move(staged, target, StandardCopyOption.ATOMIC_MOVE);
            } catch (final AtomicMoveNotSupportedException ignored) {
                // This plain move, lacking REPLACE_EXISTING, fails if the target appeared
                // meanwhile.
                Files.move(staged, target);
            }
        } finally {
            // After a successful move nothing is left here; after a failure this removes the
            // leftover temp file.
            Files.deleteIfExists(staged);
        }
    }
}
