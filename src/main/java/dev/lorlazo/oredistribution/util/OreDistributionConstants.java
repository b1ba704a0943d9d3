/*
 * Shared names and sizes: the mod id, the salt length used when deriving a salt from the world
 * seed, and file and directory names.
 */
package dev.lorlazo.oredistribution.util;

public final class OreDistributionConstants {
	public static final String MOD_ID = "oredistribution";
	public static final int ALGORITHM_VERSION = 2;
	public static final int SALT_LENGTH = 32;
	public static final String INTERNAL_DIR = "oredistribution";
	public static final String SALT_FILE = "secret-salt.dat";
	/** Config tree name. */
	public static final String CONFIG_DIR = "oredistribution";

	private OreDistributionConstants() {
	}
}
