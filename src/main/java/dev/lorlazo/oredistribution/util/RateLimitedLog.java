/*
 * Throttles warnings by key, logging a message only if that key last logged at least ten seconds
 * ago.
 */
package dev.lorlazo.oredistribution.util;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

public final class RateLimitedLog {
	private static final ConcurrentHashMap<String, Long> LAST = new ConcurrentHashMap<>();
	private static final long DEFAULT_INTERVAL_MS = 10_000L;

	private RateLimitedLog() {
	}

	public static void warn(Logger logger, String key, String message) {
		long now = System.currentTimeMillis();
		Long previous = LAST.get(key);
		// The timestamp moves only when a message is logged, so warnings at 0, 4000 and 10000 ms
		// log the first and third.
		if (previous == null || now - previous >= DEFAULT_INTERVAL_MS) {
			LAST.put(key, now);
			logger.warn("[oredistribution] {}", message);
		}
	}
}
