/*
 * Checks AttemptsContext's retry delays in linear, constant and exponential modes, and its retry
 * limit. The delays helper reads getRetryDelay before each newAttempt, so the first value is the
 * delay at attempt zero.
 */
package com.velsavio.inapppurchases.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AttemptsContextTest {
    private static List<Long> delays(AttemptsContext context, int attempts) {
        List<Long> delays = new ArrayList<>();
        for (int attempt = 0; attempt < attempts; attempt++) {
            delays.add(context.getRetryDelay());
            context.newAttempt();
        }
        return delays;
    }

    @Test
    public void linearDelaysGrowByTheBase() {
        // The default mode is linear with a 2000 ms base, so attempt n waits 2000 × (n + 1) ms:
        // 2000, 4000 and so on.
        assertEquals(Arrays.asList(2000L, 4000L, 6000L, 8000L, 10000L), delays(AttemptsContext.buildDefault(), 5));
    }

    @Test
    public void constantDelaysStayAtTheBase() {
        AttemptsContext context = AttemptsContext.newBuilder()
                .setRetryMode(AttemptsContext.RetryMode.CONSTANT)
                .setBaseDelayMillis(500)
                .build();

        assertEquals(Arrays.asList(500L, 500L, 500L), delays(context, 3));
    }

    @Test
    public void exponentialDelaysDoubleUpToTheCap() {
        AttemptsContext context = AttemptsContext.newBuilder()
                .setRetryMode(AttemptsContext.RetryMode.EXPONENTIAL)
                .build();

        // Exponential mode doubles from 2000 ms up to 32000 ms. The sixth step would be 64000 ms
        // and is capped at 60000 ms.
        assertEquals(Arrays.asList(2000L, 4000L, 8000L, 16000L, 32000L, 60000L), delays(context, 6));
    }

    @Test
    public void retriesRunOutAtTheMaximumAndACloneStartsOver() {
        AttemptsContext context = AttemptsContext.newBuilder().setMaxRetries(2).build();

        assertTrue(context.canRetry());
        // newAttempt advances this context itself, as the second call on it shows. With a maximum
        // of 2 retries, the first new attempt can still retry and the second cannot.
        assertTrue(context.newAttempt().canRetry());
        assertFalse(context.newAttempt().canRetry());
        // The clone starts with no attempts used, so it can retry although the original has none
        // left.
        assertTrue(context.clone().canRetry());
    }
}
