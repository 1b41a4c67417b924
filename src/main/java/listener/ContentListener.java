package listener;

/**
 * Listener a refresh content delegate is given; the app's code calls no member of it.
 */
public interface ContentListener {
}
