package listener;

/**
 * Marks a refresh component as one that follows the refresh layout's states; the app's code calls
 * no member of it.
 */
public interface StateListener {
}
