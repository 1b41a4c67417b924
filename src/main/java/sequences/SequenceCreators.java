/*
 * Adds no members and inherits all its behaviour from SequenceSources under a different class
 * name.
 */
package sequences;

public class SequenceCreators extends SequenceSources {
}
