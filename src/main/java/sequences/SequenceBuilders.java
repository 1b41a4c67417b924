/*
 * Adds no members of its own and inherits everything from SequenceGenerators.
 */
package sequences;

public class SequenceBuilders extends SequenceGenerators {
}
