/*
 * Process-wide task queue whose worker moves tasks onto a one-thread executor, so queued tasks run
 * one at a time in the order they are taken. The running flag selects which of two blocking queues
 * enqueue, poll and take use; while it is true, everything goes through primaryQueue. QueueWorker
 * blocks on take until stopped is set, then drains the remaining tasks with poll and shuts the
 * executor down.
 */
package analytics.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.support.DebugLog;

public final class TaskQueue {

    public static TaskQueue instance = null;

    /**
     * synchronized keeps lazy creation to one instance; if the constructor threw, the error is
     * logged and null is returned.
     */
    public static synchronized TaskQueue getInstance() {
        try {
            if (instance == null) {
                instance = new TaskQueue();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return instance;
    }

    /* Property */
    public boolean running = true;

    /**
     * Unbounded in practice, with a capacity of Integer.MAX_VALUE, so put does not wait. Switching
     * running redirects enqueue, poll and take together, and tasks already in the other queue are
     * not moved.
     */
    public final LinkedBlockingQueue primaryQueue = new LinkedBlockingQueue();
    public final LinkedBlockingQueue secondaryQueue = new LinkedBlockingQueue();

    public void enqueue(Runnable task) {
        try {
            if (running) {
                // A null task makes put throw; the error is logged and nothing is queued.
                primaryQueue.put(task);
            } else {
                secondaryQueue.put(task);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Retrieves and removes the head of this queue,
     * or null if this queue is empty.
     */
    public Runnable poll() {
        Runnable task = null;
        try {
            if (running) {
                task = (Runnable) primaryQueue.poll();
            } else {
                task = (Runnable) secondaryQueue.poll();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return task;
    }

    /**
     * Retrieves and removes the head of this queue,
     * waiting if necessary until an element becomes available.
     */
    public Runnable take() {
        try {
            if (running) {
                // An interrupt while waiting is logged and null is returned, which the worker
                // treats as no task.
                return (Runnable) primaryQueue.take();
            } else {
                return (Runnable) secondaryQueue.take();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return null;
    }

    /**
     * Runs queued tasks one at a time on a single executor thread.
     */
    public static class QueueWorker implements Runnable {

        /* Properties */
        public TaskQueue queue;
        /**
         * Core and maximum size 1 with an unbounded queue, so submitted tasks run strictly one
         * after another on YPD.TExecuteThread while the worker thread only hands them over.
         */
        public ExecutorService executor;
        /**
         * Volatile so the worker sees a stop set from another thread; it is checked only between
         * takes, so a blocked take must return first.
         */
        public volatile boolean stopped = false;

        public QueueWorker() {
            try {
                this.queue = TaskQueue.getInstance();
                this.executor = new ThreadPoolExecutor(
                        1,
                        1,
                        0L,
                        TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue(),
                        new ThreadFactory() {
                            @Override
                            public Thread newThread(Runnable r) {
                                return new Thread(r, "YPD.TExecuteThread");
                            }
                        }
                );
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }

        @Override
        public void run() {
            try {
                // running
                while (!this.stopped) {
                    // A null from take, as after an interrupt, rechecks stopped before waiting
                    // again.
                    final Runnable task = this.queue.take();
                    if (null == task) {
                        continue;
                    }
                    // execute returns at once and the task waits in the executor's own queue, so
                    // slow tasks do not hold up the worker.
                    this.executor.execute(task);
                }
                // quit
                while (true) {
                    // Runs the tasks left in whichever queue running selects, then shuts down, so
                    // tasks already submitted still finish but new ones are rejected.
                    final Runnable task = this.queue.poll();
                    if (null == task) {
                        this.executor.shutdown();
                        break;
                    } else {
                        this.executor.execute(task);
                    }
                }
            } catch (Exception e) {
                // Any exception, e.g. a null executor after a failed constructor, ends this loop
                // and the worker thread for good.
                DebugLog.logException(e);
            }
        }
    }
}
