package status;

/**
 * Listener handed to the HTTP engine through its config. A listener that is also a
 * {@link StatusReporter} seeds the engine's status and is told when it changes.
 */
public interface StatusListener {
}
