/*
 * ThreadFactory that builds threads with Executors.defaultThreadFactory, wraps each task in
 * PriorityRunnable, and gives every thread the same fixed name.
 */
package app.thread;

import androidx.core.util.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    public final String threadName;

    public NamedThreadFactory(String name) {
        Preconditions.checkNotNull(name, "Name must not be null");
        this.threadName = name;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread newThread = this.defaultFactory.newThread(new PriorityRunnable(runnable, 0));
        // Replaces the default factory's generated name, so all threads from one instance share
        // threadName.
        newThread.setName(this.threadName);
        return newThread;
    }
}
