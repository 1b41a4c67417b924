/*
 * Checks under Robolectric how DelayedTask delivers its callback: start() runs it on a separate
 * thread named "DelayedTask", runOnUiThread() and runDelayed() queue it on the main looper, and
 * runNow() calls it at once. The callback gets the task, the number given first and the remaining
 * arguments.
 */
package task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DelayedTaskTest {

    @Test
    public void runsInTheBackgroundAndPostsItsResultToTheMainThread() throws Exception {
        Thread main = Thread.currentThread();
        AtomicReference<Thread> worker = new AtomicReference<>();
        List<Object> delivered = new ArrayList<>();
        // The latch lets the test thread wait until the worker's callback has queued its result.
        CountDownLatch posted = new CountDownLatch(1);
        TaskCallback onResult = (task, what, args) -> {
            assertSame(main, Thread.currentThread());
            delivered.add(what);
            delivered.add(args[0]);
        };
        new DelayedTask(0, (task, what, args) -> {
            worker.set(Thread.currentThread());
            new DelayedTask(7, onResult, "chapters:" + args[0]).runOnUiThread();
            posted.countDown();
        }, 42).start();

        assertTrue(posted.await(5, TimeUnit.SECONDS));
        assertNotSame(main, worker.get());
        assertEquals("DelayedTask", worker.get().getName());
        // Nothing has arrived before the main looper is idled, so runOnUiThread() queued the inner
        // callback instead of calling it on the worker.
        assertTrue(delivered.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(7, "chapters:42"), delivered);
    }

    @Test
    public void runDelayedWaitsAndRunNowDoesNot() {
        List<Object[]> calls = new ArrayList<>();
        DelayedTask delayed = new DelayedTask(19, (task, what, args) -> calls.add(args), "history");
        delayed.runDelayed(10L);
        shadowOf(Looper.getMainLooper()).idle();
        // idle() runs only what is already due, so the 10 ms post stays pending until idleFor
        // moves the clock on below.
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertArrayEquals(new Object[] {"history"}, calls.get(0));

        new DelayedTask(0, (task, what, args) -> calls.add(args)).runNow();
        assertEquals(0, calls.get(1).length);
    }
}
