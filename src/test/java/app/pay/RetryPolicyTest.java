/*
 * Checks RetryPolicy's backoff against a Clock put in Clock.instance, with the time held at
 * 1,000,000 ms and jitter always 100. Server errors such as 500, 503 and 429 raise a failure count
 * and push the next attempt back by a delay that grows with it; a 200 clears the count. Other
 * failure statuses wait 24 hours without raising the count. The last two tests cover the default
 * clock's ranges and the PayRequest and PayConfig builders.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import app.time.Clock;

@RunWith(RobolectricTestRunner.class)
public class RetryPolicyTest {

    /**
     * now moves only when the test adds to it, and the fixed jitter makes each nextAttemptTime
     * exact.
     */
    static final class FakeClock extends Clock {
        long now = 1_000_000L;

        @Override
        public long currentTimeMillis() {
            return now;
        }

        @Override
        public long nextJitter() {
            return 100;
        }
    }

    FakeClock clock;

    @Before
    public void useFakeClock() {
        clock = new FakeClock();
        // Set as the shared instance so RetryPolicy reads this clock; restoreClock clears it
        // afterwards so later tests get the default one.
        Clock.instance = clock;
    }

    @After
    public void restoreClock() {
        Clock.instance = null;
    }

    @Test
    public void serverErrorsBackOffExponentiallyUntilASuccessClearsThem() {
        RetryPolicy policy = new RetryPolicy();
        assertTrue(policy.shouldAttempt());

        policy.recordResult(503);
        // One failure gives a 2 ms delay plus 100 ms jitter: 1,000,000 + 102.
        assertEquals(clock.now + 2 + 100, policy.nextAttemptTime);
        assertFalse(policy.shouldAttempt());
        clock.now += 102;
        // At exactly nextAttemptTime an attempt is still refused; only the next millisecond allows
        // it.
        assertFalse(policy.shouldAttempt());
        clock.now += 1;
        assertTrue(policy.shouldAttempt());

        policy.recordResult(429);
        policy.recordResult(500);
        assertEquals(3, policy.failureCount);
        // Three failures give 8 ms, after 2 for one, so the delay doubles with each failure.
        assertEquals(clock.now + 8 + 100, policy.nextAttemptTime);

        policy.recordResult(200);
        assertEquals(0, policy.failureCount);
        assertTrue(policy.shouldAttempt());
    }

    @Test
    public void theBackoffStopsAtItsCapAndOtherFailuresWaitADay() {
        RetryPolicy policy = new RetryPolicy();
        policy.failureCount = 25;
        // With 25 failures the server-error delay is held at the 30 minute cap, while a 400 gets
        // 24 hours whatever the count.
        assertEquals(TimeUnit.MINUTES.toMillis(30), policy.getBackoffDelay(502));
        assertEquals(TimeUnit.HOURS.toMillis(24), policy.getBackoffDelay(400));

        policy.recordResult(403);
        // The 24 hour wait has no jitter added.
        assertEquals(clock.now + TimeUnit.HOURS.toMillis(24), policy.nextAttemptTime);
        policy.recordResult(404);
        assertEquals(0, policy.failureCount);
        policy.recordResult(600);
        policy.recordResult(401);
        // A status of 600 or 401 does not add a failure either.
        assertEquals(0, policy.failureCount);
    }

    @Test
    public void theDefaultClockAddsUnderASecondOfJitter() {
        Clock.instance = null;
        Clock real = Clock.getInstance();
        for (int i = 0; i < 50; i++) {
            long jitter = real.nextJitter();
            // Jitter always falls between 0 and 999 ms.
            assertTrue(jitter >= 0 && jitter < 1000);
        }
        assertTrue(Math.abs(real.currentTimeMillis() - System.currentTimeMillis()) < 1000);
    }

    @Test
    public void payRequestAndConfigCarryWhatThePayFlowSends() {
        PayConfig config = PayConfig.create().setStatus(PayConfig.ConfigStatus.OK).setToken("tok").build();
        PayRequest request = PayRequest.create()
                .setOrderId("o-17").setProductId("coins_100").setConfig(config)
                .setStatus(PayRequest.PayResultCode.OK).build();
        assertEquals("o-17", request.getOrderId());
        assertEquals("coins_100", request.getProductId());
        assertEquals("tok", request.getConfig().getToken());
        assertEquals(0L, request.getConfig().getExpireTime());
        assertNull(request.getErrorMessage());
        // Two requests built from the same fields are equal, so PayRequest compares by value.
        assertEquals(request, PayRequest.create().setOrderId("o-17").setProductId("coins_100")
                .setConfig(config).setStatus(PayRequest.PayResultCode.OK).build());

        try {
            // build throws IllegalStateException when productId was never set.
            PayRequest.create().setOrderId("o-18").setConfig(config).setStatus(PayRequest.PayResultCode.BAD_CONFIG).build();
            fail("productId is required");
        } catch (IllegalStateException expected) {
        }
    }
}
