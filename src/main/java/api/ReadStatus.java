package api;

/**
 * The reading state the reading screen keeps.
 */
public class ReadStatus {
}
