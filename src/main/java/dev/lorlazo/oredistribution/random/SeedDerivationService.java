package dev.lorlazo.oredistribution.random;

import dev.lorlazo.oredistribution.util.OreDistributionConstants;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.minecraft.util.RandomSource;

/**
 * HMAC-SHA-256 based seed derivation. The secret key is the 32-byte
 * persistent server/world salt.
 *
 * <h3>Canonical seed bytes</h3>
 * <pre>
 *   int   formatVersion   (big-endian)
 *   long  generationDomain label
 *   int   dimensionId
 *   int   profileId
 *   long  domainInput0
 *   long  domainInput1
 *   long  domainInput2
 * </pre>
 * All integer/long fields are big-endian. The HMAC input uses
 * {@link ByteBuffer#allocate(int)} without direct buffers, making the bytes
 * platform-independent.
 *
 * <p>The first 8 bytes of the HMAC result, interpreted as a big-endian long,
 * form the seed.
 */
public final class SeedDerivationService {
    private static final String HMAC_ALGO = "HmacSHA256";
    /**
     * This is 4 + 8 + 4 + 4 + 24 = 44 bytes. It must equal the total written by the puts in
     * deriveSeed.
     */
    private static final int INPUT_BYTES = 4 + 8 + 4 + 4 + 8 * 3; // version, label, two ids, three inputs

    private final byte[] key;
    /**
     * Each thread gets its own keyed Mac and input buffer, so concurrent derivations never share
     * mutable state.
     */
    private final ThreadLocal<Mac> macs;
    private final ThreadLocal<ByteBuffer> buffers;

    public SeedDerivationService(byte[] salt) {
        // This matches the 32-byte length that SecretSaltManager writes and enforces on load.
        if (salt.length != OreDistributionConstants.SALT_LENGTH) {
            throw new IllegalArgumentException("Salt must be 32 bytes");
        }
        // Keep a private copy so a later wipe of the caller's array cannot change the key.
        this.key = salt.clone();
        this.macs = ThreadLocal.withInitial(this::newMac);
        this.buffers = ThreadLocal.withInitial(() -> ByteBuffer.allocate(INPUT_BYTES));
        // Touch to surface algorithm-missing errors at construction time.
        newMac();
    }

    private Mac newMac() {
        try {
            Mac mac = Mac.getInstance(HMAC_ALGO);
            mac.init(new SecretKeySpec(key, HMAC_ALGO));
            return mac;
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException("HMAC-SHA-256 unavailable; cannot derive secure seeds", e);
        }
    }

    /**
     * Derive a seed from the domain, ids and three domain-specific inputs.
     */
    public long deriveSeed(
            GenerationDomain domain,
            int dimensionId,
            int profileId,
            long inputA,
            long inputB,
            long inputC
    ) {
        ByteBuffer buf = buffers.get();
        // Reset the position so the reused buffer is overwritten from byte 0; every call rewrites
        // all 44 bytes.
        buf.clear();
        // The format version (2) is hashed into every seed, so changing it reseeds every domain.
        buf.putInt(OreDistributionConstants.ALGORITHM_VERSION);
        buf.putLong(domain.label());
        buf.putInt(dimensionId);
        buf.putInt(profileId);
        buf.putLong(inputA);
        buf.putLong(inputB);
        buf.putLong(inputC);

        Mac mac = macs.get();
        // doFinal also resets the Mac, leaving this thread's instance ready for the next call.
        mac.update(buf.array(), 0, INPUT_BYTES);
        byte[] out = mac.doFinal();
        // Take the first 8 HMAC bytes big-endian; the & 0xFF stops a negative byte sign-extending,
        // so out[0] = 0x80 yields a negative seed.
        return ((long) (out[0] & 0xFF)) << 56
                | ((long) (out[1] & 0xFF)) << 48
                | ((long) (out[2] & 0xFF)) << 40
                | ((long) (out[3] & 0xFF)) << 32
                | ((long) (out[4] & 0xFF)) << 24
                | ((long) (out[5] & 0xFF)) << 16
                | ((long) (out[6] & 0xFF)) << 8
                | ((long) (out[7] & 0xFF));
    }

    /** Convenience: a {@link RandomSource} backed by the derived seed. */
    public RandomSource positioned(
            GenerationDomain domain,
            int dimensionId,
            int profileId,
            long inputA,
            long inputB,
            long inputC
    ) {
        // Each call returns a new source, so identical arguments always replay the same sequence.
        return RandomSource.create(deriveSeed(domain, dimensionId, profileId, inputA, inputB, inputC));
    }
}
