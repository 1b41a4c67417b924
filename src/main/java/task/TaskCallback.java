package task;

/**
 * Receives a DelayedTask when it runs, together with the task's request code and arguments.
 */
public interface TaskCallback {
    /**
     * Called on whichever thread the chosen DelayedTask method runs it on.
     */
    void onExecute(DelayedTask task, int what, Object... args);
}
