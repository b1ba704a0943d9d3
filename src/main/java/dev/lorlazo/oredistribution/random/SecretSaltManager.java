package dev.lorlazo.oredistribution.random;

import dev.lorlazo.oredistribution.util.OreDistributionConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Loads or creates the persistent server/world secret salt. The salt is
 * stored in {@code <world>/oredistribution/secret-salt.dat} so that seeds are
 * stable across restarts but not trivially predictable offline. This is NOT
 * encryption; it is only a non-enumerable seed input.
 *
 * <p><strong>World lock:</strong> the salt file is part of the world save
 * identity. Restoring a backup of {@code region/} without the matching salt
 * file will change every derived seed and therefore every generated ore. The
 * operator must back the salt file up together with the world.
 */
public final class SecretSaltManager {
    private SecretSaltManager() {}

    /**
     * Result of loading/creating the salt. {@code created} is true when a fresh
     * salt was generated for this world.
     */
    public record SaltResult(byte[] salt, boolean created) {
        /**
         * Copy on the way in and out, so a caller wiping or editing its array never changes the
         * bytes held by the record.
         */
        public SaltResult {
            salt = salt.clone();
        }

        @Override
        public byte[] salt() {
            return salt.clone();
        }
    }

    public static SaltResult ensure(Path worldRoot) throws IOException {
        Path dir = worldRoot.resolve(OreDistributionConstants.INTERNAL_DIR);
        Path saltFile = dir.resolve(OreDistributionConstants.SALT_FILE);
        if (Files.isRegularFile(saltFile)) {
            byte[] existing = Files.readAllBytes(saltFile);
            // A salt of any other length is refused rather than replaced, because regenerating it
            // would silently change every derived seed for this world.
            if (existing.length != OreDistributionConstants.SALT_LENGTH) {
                throw new IOException("Secret salt file " + saltFile + " has unexpected length " + existing.length
                        + " (expected 32). Refusing to generate with a corrupt salt.");
            }
            return new SaltResult(existing, false);
        }
        // This is reached only when no regular salt file exists, so a fresh random salt is a new
        // world identity.
        byte[] salt = new byte[OreDistributionConstants.SALT_LENGTH];
        new SecureRandom().nextBytes(salt);
        Files.createDirectories(dir);
        // Atomic-ish write: write to temp file, then move.
        Path tmp = Files.createTempFile(dir, "secret-salt", ".tmp");
        try {
            Files.write(tmp, salt);
            try {
                // Try an atomic rename first; if the filesystem rejects it, fall back to a plain
                // replacing move.
                Files.move(tmp, saltFile, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicFailure) {
                Files.move(tmp, saltFile, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            // After a successful move the temp file is already gone; this only removes it when the
            // write or both moves failed.
            Files.deleteIfExists(tmp);
        }
        return new SaltResult(salt, true);
    }

    /** Best-effort wipe of an in-memory salt copy. */
    public static void wipe(byte[] salt) {
        // This clears only the array passed in; arrays from SaltResult.salt() are copies, so the
        // record keeps its own bytes.
        Arrays.fill(salt, (byte) 0);
    }
}
