package sequences;

import kotlin.jvm.functions.Function2;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/**
 * Sequences built by a suspending block that yields their items.
 */
public class SequenceGenerators {

    /** seedFunction is a suspending block on a SequenceScope (the scope, then the continuation). */
    public static Sequence generateSequence(Function2 seedFunction) {
        // The block runs anew for each iteration and yields items only as they are asked for.
        return SequencesKt.sequence(seedFunction);
    }
}
