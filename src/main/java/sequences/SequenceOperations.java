/*
 * Static wrappers that forward to Kotlin's SequencesKt so Java code can drop, take, filter, map,
 * join and collect sequences. drop, take, filter and map return lazy sequences; asIterable wraps
 * without walking, while toList and joinText walk the sequence.
 */
package sequences;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/**
 * Intermediate and terminal operations on a sequence.
 */
public abstract class SequenceOperations {

    public static Iterable asIterable(Sequence sequence) {
        return SequencesKt.asIterable(sequence);
    }

    /**
     * A negative n makes SequencesKt throw IllegalArgumentException, here and in take.
     */
    public static Sequence drop(Sequence sequence, int n) {
        return SequencesKt.drop(sequence, n);
    }

    /**
     * Each set bit of mask takes the default for one argument: 1 separator ", ", 2 prefix "",
     * 4 postfix "", 8 limit -1 (no limit), 16 truncated "...", 32 transform none.
     */
    public static String joinText(Sequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object defaults) {
        // A clear bit keeps the caller's argument: mask 9 (bits 1 and 8) joins with ", " and no
        // limit, taking prefix, postfix, truncated and transform from the caller.
        return SequencesKt.joinToString(sequence,
                (mask & 1) != 0 ? ", " : separator,
                (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix,
                (mask & 8) != 0 ? -1 : limit,
                (mask & 16) != 0 ? "..." : truncated,
                (mask & 32) != 0 ? null : transform);
    }

    public static Sequence map(Sequence sequence, Function1 transform) {
        return SequencesKt.map(sequence, transform);
    }

    public static Sequence filter(Sequence sequence, Function1 predicate) {
        return SequencesKt.filter(sequence, predicate);
    }

    public static Sequence take(Sequence sequence, int n) {
        return SequencesKt.take(sequence, n);
    }

    public static List toList(Sequence sequence) {
        return SequencesKt.toList(sequence);
    }
}
