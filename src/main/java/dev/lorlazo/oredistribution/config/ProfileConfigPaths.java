/*
 * Maps each ore profile to the TOML file that holds its settings under an ores folder. A first
 * pass builds a legacy path from the namespace and the sanitized feature path, and counts how many
 * profiles share each path. A second pass keeps the legacy path unless it is shared, is claimed by
 * another source feature, or a hashed per-profile file under _profiles already exists. A namespace
 * outside the ores folder and any resolution failure end in LoadException.
 */
package dev.lorlazo.oredistribution.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import dev.lorlazo.oredistribution.catalog.OreProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

public final class ProfileConfigPaths {
    private ProfileConfigPaths() {
    }

    public static Map<String, Path> resolve(Path root, List<OreProfile> profiles, List<String> warnings) {
        Path ores = root.toAbsolutePath().normalize().resolve("ores");
        Map<Path, Integer> counts = new HashMap<>();
        Map<String, Path> legacy = new HashMap<>();
        for (OreProfile p : profiles) {
            Path namespace = ores.resolve(p.namespace()).normalize();
            // Rejects namespaces that normalize outside the ores folder, for example through "..",
            // or onto the folder itself.
            if (!namespace.startsWith(ores) || namespace.equals(ores)) {
                throw new ConfigFiles.LoadException("Unsafe ore namespace: " + p.namespace(), null);
            }
            // Any character other than lowercase letters, digits, underscore, dot or hyphen
            // becomes "_", so distinct feature paths such as "a/b" and "a_b" map to one file; the
            // counts detect that.
            Path candidate = namespace.resolve(p.placedFeatureId().getPath().replaceAll("[^a-z0-9_.-]", "_")
                    + ".toml");
            legacy.put(p.profileId(), candidate);
            counts.merge(candidate, 1, Integer::sum);
        }
        Map<String, Path> result = new HashMap<>();
        for (OreProfile p : profiles) {
            Path path = legacy.get(p.profileId());
            try {
                // The hashed name is the 64-character SHA-256 hex of the profile id, so each
                // profile gets its own file within its namespace.
                String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                        .digest(p.profileId().getBytes(StandardCharsets.UTF_8)));
                Path unique = path.getParent().resolve("_profiles").resolve(hash + ".toml");
                String owner = null;
                // A string source_feature in an existing legacy file names the feature that owns
                // it; a missing or non-string value leaves owner null.
                if (Files.exists(path)) {
                    try (CommentedFileConfig cfg = ConfigFiles.open(path)) {
                        Object value = cfg.get(List.of("source_feature"));
                        if (value instanceof String s) {
                            owner = s;
                        }
                    }
                }
                // A collision means another profile shares this path, or the file records a
                // different source feature; a file without source_feature is not treated as
                // foreign.
                boolean collision = counts.get(path) > 1
                        || owner != null && !owner.equals(p.placedFeatureId().toString());
                // Once the hashed file exists it is always used, even without a collision.
                if (Files.exists(unique) || collision) {
                    if (!Files.exists(unique)) {
                        // Only the profile whose feature matches the recorded owner has its legacy
                        // settings copied; other colliding profiles get a hashed path with no file
                        // yet.
                        if (p.placedFeatureId().toString().equals(owner)) {
                            Files.createDirectories(unique.getParent());
                            // The copy goes to a temp file in the target folder and is then moved
                            // into place, atomically when the file system supports it, otherwise
                            // with a plain move.
                            Path temporary = Files.createTempFile(unique.getParent(), "profile-import-", ".tmp");
                            try {
                                Files.copy(path, temporary, StandardCopyOption.REPLACE_EXISTING);
                                try {
                                    Files.move(temporary, unique, StandardCopyOption.ATOMIC_MOVE);
                                } catch (AtomicMoveNotSupportedException ignored) {
                                    Files.move(temporary, unique);
                                }
                            } finally {
                                // After a successful move the temp file is already gone; after a
                                // failure this removes the partial copy.
                                Files.deleteIfExists(temporary);
                            }
                        }
                        // The warning is added for every colliding profile that had no hashed
                        // file, whether or not its settings were imported.
                        warnings.add(p.profileId() + ": colliding legacy filename; using " + unique
                                + ". Only verified source ownership was imported; legacy file retained.");
                    }
                    path = unique;
                }
                result.put(p.profileId(), path);
            } catch (ConfigFiles.LoadException e) {
                throw e;
            } catch (Exception e) {
                throw new ConfigFiles.LoadException("Cannot resolve ore config for " + p.profileId(), e);
            }
        }
        return Map.copyOf(result);
    }
}
