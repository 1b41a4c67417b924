/*
 * Wraps a Runnable and, each time run is called, sets the calling thread's Process priority to 0
 * before invoking the wrapped task.
 */
package app.thread;

public final class PriorityRunnable implements Runnable {
    public final Runnable delegate;

    public PriorityRunnable(Runnable runnable, int i) {
        this.delegate = runnable;
    }

    @Override
    public final void run() {
        // Runs the task at default thread priority
        android.os.Process.setThreadPriority(0);
        this.delegate.run();
    }
}
