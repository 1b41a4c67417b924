/*
 * Runs SDK tasks on one named worker thread: the pool has one core thread, at most one thread and
 * an unbounded queue, so tasks run one at a time in the order execute receives them.
 */
package analytics.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's worker thread for building and storing events: one thread, tasks in order.
 */
public final class ThreadPool {
    private static ThreadPool instance;
    private final ExecutorService executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> new Thread(r, "YPD.ThreadPool"));

    private ThreadPool() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new ThreadPool();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
