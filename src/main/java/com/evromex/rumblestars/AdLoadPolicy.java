package com.evromex.rumblestars;

final class AdLoadPolicy {

  /**
   * 10 * 60 * 1000 = 600,000 ms, which is ten minutes.
   */
  static final long STALENESS_THRESHOLD_MS = 10 * 60 * 1000L;

  // Retry delay by attempt count. Returns 0 for attemptCount < 1 and -1 for more than 5 attempts.
  static long getRetryDelay(int attemptCount) {
    if (attemptCount < 1) return 0L;
    switch (attemptCount) {
      case 1: return 30_000L;
      case 2: return 60_000L;
      case 3: return 120_000L;
      case 4: return 240_000L;
      default:
        // Only attempt 5 reaches 300,000 ms here. From attempt 6 on the result is -1.
        if (attemptCount > 5) return -1L;
        return 300_000L;
    }
  }

  // True once at least STALENESS_THRESHOLD_MS has passed from giving up at gaveUpAtMs to nowMs.
  static boolean isStale(long gaveUpAtMs, long nowMs) {
    // If nowMs is earlier than gaveUpAtMs, the difference is negative and never counts as stale.
    return (nowMs - gaveUpAtMs) >= STALENESS_THRESHOLD_MS;
  }

  // Exponential backoff by attempt count.
  // Returns 2s for attempt 1, doubling each step, capped at 64s from attempt 6 onward.
  // Returns 0 for attemptCount < 1 and -1 beyond 10 attempts.
  static long getBackoffDelay(int attemptCount) {
    if (attemptCount < 1) return 0L;
    if (attemptCount > 10) return -1L;
    int exponent = attemptCount - 1;
    // For example, attempt 4 gives 2,000 << 3 = 16,000 ms. Exponent 5 would give 2,000 << 5 =
    // 64,000 ms anyway.
    if (exponent >= 5) return 64_000L;
    return Math.min(2_000L << exponent, 64_000L);
  }
}
