package analytics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppInstanceIdTest {

    @Test
    public void theAppInstanceIdCallReturnsOrReportsItsFailure() throws Exception {
        // Robolectric runs main-looper tasks only when the looper is idled, so the loop below
        // drains them while it waits.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        AnalyticsExecutor executor = new AnalyticsExecutor(analytics, 4, 8, 5L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // the given sizes are not used: one thread at most, kept 30 units when idle
        assertEquals(1, executor.getMaximumPoolSize());
        assertEquals(30L, executor.getKeepAliveTime(TimeUnit.SECONDS));

        // Typed as Object, so a null id or a String both pass the check below without a cast
        // failing first.
        Future<Object> id = executor.submit(new AppInstanceIdCallable(analytics));
        // without a measurement service the SDK waits two minutes for the id: give it two
        // seconds, then stop the executor, which interrupts the wait
        long end = System.currentTimeMillis() + 2_000;
        while (!id.isDone() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        executor.shutdownNow();
        try {
            // The bounded get keeps the test from hanging if the interrupt were not honoured. A
            // failure is accepted only when it is that interrupt.
            Object value = id.get(5, TimeUnit.SECONDS);
            assertTrue(value == null || value instanceof String);
        } catch (ExecutionException reported) {
            assertTrue(reported.getCause() instanceof InterruptedException);
        }
    }
}
