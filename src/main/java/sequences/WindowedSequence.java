/*
 * Adds windowed and chunked operations, each taking a size, to Sequence.
 */
package sequences;

import kotlin.sequences.Sequence;

public interface WindowedSequence extends Sequence {
    Sequence windowed(int size);

    Sequence chunked(int size);
}
