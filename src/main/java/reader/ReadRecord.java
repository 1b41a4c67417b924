package reader;

/**
 * The record of the current reading session, kept by the reading screen.
 */
public class ReadRecord {
}
