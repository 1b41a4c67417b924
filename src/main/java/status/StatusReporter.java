package status;

/**
 * A {@link StatusListener} that keeps the engine's status: getStatus gives the value the engine
 * starts from, and reportStatus receives each change.
 */
public interface StatusReporter extends StatusListener {
    int getStatus();

    /**
     * Implementations store the value themselves; this interface holds none.
     */
    void reportStatus(int status);
}
