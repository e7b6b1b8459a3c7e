/*
 * Retry bookkeeping. A Builder collects the retry mode, retry limit and delay bounds, ignoring
 * out-of-range values, and build creates an immutable policy with a mutable attempt counter
 * starting at 0. Callers check canRetry, call newAttempt to count a retry and ask getRetryDelay
 * how long to wait, which is capped at maxDelayMillis. clone copies the policy with the counter
 * reset.
 */
package com.velsavio.inapppurchases.providers;

public class AttemptsContext {
    /**
     * Modes are plain ints; setRetryMode ignores any other value, and getRetryDelay treats an
     * unknown mode as exponential.
     */
    public @interface RetryMode {
        int EXPONENTIAL = 0;
        int LINEAR = 1;
        int CONSTANT = 2;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newNoRetriesBuilder() {
        return new Builder()
                .setNoRetries();
    }

    public static AttemptsContext buildDefault() {
        return AttemptsContext.newBuilder().build();
    }

    public static class Builder {
        private static final int defaultMaxRetries = 5;
        private static final long defaultBaseDelayMillis = 2000;
        private static final long defaultMaxDelayMillis = 60000;
        private static final double defaultExponentialBase = 2.0d;

        /**
         * The defaults give linear delays of 2000, 4000, 6000 ms and so on, capped at 60000 ms,
         * with up to 5 retries.
         */
        private @RetryMode int retryMode = RetryMode.LINEAR;
        private int maxRetries = defaultMaxRetries;
        private long baseDelayMillis = defaultBaseDelayMillis;
        private long maxDelayMillis = defaultMaxDelayMillis;
        private double exponentialBase = defaultExponentialBase;

        public Builder setRetryMode(int retryMode) {
            if (retryMode == RetryMode.EXPONENTIAL || retryMode == RetryMode.LINEAR || retryMode == RetryMode.CONSTANT)
                this.retryMode = retryMode;
            return this;
        }

        public Builder setMaxRetries(int maxRetries) {
            // Zero is accepted and has the same effect as setNoRetries; negative values are
            // ignored.
            if (maxRetries >= 0) this.maxRetries = maxRetries;
            return this;
        }

        public Builder setNoRetries() {
            this.maxRetries = 0;
            return this;
        }

        public Builder setBaseDelayMillis(long baseDelayMillis) {
            if (baseDelayMillis > 0) this.baseDelayMillis = baseDelayMillis;
            return this;
        }

        public Builder setMaxDelayMillis(long maxDelayMillis) {
            if (maxDelayMillis > 0) this.maxDelayMillis = maxDelayMillis;
            return this;
        }

        public Builder setExponentialBase(double exponentialBase) {
            // Values of 1 or less are ignored, so the previous valid base, 2.0 by default, stays
            // in effect.
            if (exponentialBase > 1.0d) this.exponentialBase = exponentialBase;
            return this;
        }

        public AttemptsContext build() {
            return new AttemptsContext(
                    retryMode,
                    maxRetries,
                    baseDelayMillis,
                    maxDelayMillis,
                    exponentialBase
            );
        }
    }

    private AttemptsContext(int retryMode, int maxRetries, long baseDelayMillis, long maxDelayMillis, double exponentialBase) {
        this.retryMode = retryMode;
        this.maxRetries = maxRetries;
        this.baseDelayMillis = baseDelayMillis;
        this.maxDelayMillis = maxDelayMillis;
        this.exponentialBase = exponentialBase;
    }

    private final @RetryMode int retryMode;
    private final int maxRetries;
    private final long baseDelayMillis;
    private final long maxDelayMillis;
    private final double exponentialBase;

    /**
     * The only mutable state; it counts newAttempt calls, so 0 means the first attempt is still in
     * progress.
     */
    private int attempt = 0;

    public boolean isFirstAttempt() {
        return attempt == 0;
    }

    /**
     * With maxRetries 5 this holds for attempt 0 through 4, so newAttempt can be called five times
     * before it turns false; with maxRetries 0 it is never true.
     */
    public boolean canRetry() {
        return maxRetries > 0 && attempt < maxRetries;
    }

    /**
     * Changes and returns this same object, so chained calls share one counter.
     */
    public AttemptsContext newAttempt() {
        attempt++;
        return this;
    }

    /**
     * Depends on the current attempt count. In exponential mode with a 2000 ms base and factor 2,
     * attempts 0, 1 and 2 give 2000, 4000 and 8000 ms, and attempt 5 gives 64000, which is capped
     * to 60000.
     */
    public long getRetryDelay() {
        final long rawDelay;
        switch (retryMode) {
            case RetryMode.LINEAR: {
                rawDelay = baseDelayMillis * (attempt + 1);
                break;
            }

            case RetryMode.CONSTANT: {
                rawDelay = baseDelayMillis;
                break;
            }

            case RetryMode.EXPONENTIAL:
            default: {
                // The double result is cast to long, which drops any fraction; for example, base
                // 1000 with factor 1.5 at attempt 1 gives 1500.
                rawDelay = (long) ((double) baseDelayMillis * Math.pow(exponentialBase, (double) attempt));
                break;
            }
        }

        return Math.min(rawDelay, maxDelayMillis);
    }

    /**
     * Returns a new context with the same settings and the attempt counter back at 0, built
     * directly rather than through Object.clone.
     */
    public AttemptsContext clone() {
        return new AttemptsContext(retryMode, maxRetries, baseDelayMillis, maxDelayMillis, exponentialBase);
    }
}
