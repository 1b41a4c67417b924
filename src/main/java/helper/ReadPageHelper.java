package helper;

/**
 * The reader's page helper, kept by the reading screen.
 */
public class ReadPageHelper {
}
