/*
 * Static facade that forwards each call unchanged to SequenceSources, SequenceGenerators or
 * SequenceOperations and returns their result. Callers can therefore create, generate, transform
 * and collect Kotlin sequences through one class.
 */
package sequences;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.Sequence;

public abstract class SequencesKt extends SequenceOperations {

    public static Sequence memoize(Sequence sequence) {
        return SequenceSources.memoize(sequence);
    }

    public static Sequence lazySequence(Function0 function0) {
        return SequenceSources.lazySequence(function0);
    }

    public static Sequence emptySequence() {
        return SequenceSources.emptySequence();
    }

    public static Sequence constrainOnce(Sequence sequence) {
        return SequenceSources.constrainOnce(sequence);
    }

    public static Sequence asSequence(Iterator iterator) {
        return SequenceSources.asSequence(iterator);
    }

    public static Sequence generateSequence(Function2 seedFunction) {
        return SequenceGenerators.generateSequence(seedFunction);
    }

    /**
     * The target class is named explicitly because SequencesKt extends SequenceOperations, and
     * these same-signature statics hide the inherited ones. An unqualified call here would call
     * itself and recurse.
     */
    public static Iterable asIterable(Sequence sequence) {
        return SequenceOperations.asIterable(sequence);
    }

    public static Sequence drop(Sequence sequence, int n) {
        return SequenceOperations.drop(sequence, n);
    }

    /**
     * All nine parameters, including mask and defaults, are forwarded in the same order, so any
     * change to the signature of SequenceOperations.joinText must be mirrored here.
     */
    public static String joinText(Sequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object defaults) {
        return SequenceOperations.joinText(sequence, separator, prefix, postfix, limit, truncated, transform, mask, defaults);
    }

    public static Sequence map(Sequence sequence, Function1 transform) {
        return SequenceOperations.map(sequence, transform);
    }

    public static Sequence filter(Sequence sequence, Function1 predicate) {
        return SequenceOperations.filter(sequence, predicate);
    }

    public static Sequence take(Sequence sequence, int n) {
        return SequenceOperations.take(sequence, n);
    }

    public static List toList(Sequence sequence) {
        return SequenceOperations.toList(sequence);
    }
}
