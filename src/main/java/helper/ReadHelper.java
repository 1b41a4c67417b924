package helper;

/**
 * The reader's helper for account actions on the reading screen.
 */
public class ReadHelper {
}
