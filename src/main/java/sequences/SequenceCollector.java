/*
 * Adapts a Kotlin Sequence to a coroutine-style collector: collect hands the sequence's iterator
 * to collectFrom, which subclasses supply along with emit.
 */
package sequences;

import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.Unit;
import kotlin.sequences.Sequence;

public abstract class SequenceCollector {

    /**
     * Follows the suspend calling convention: takes a Continuation and returns either a result or
     * the suspension marker.
     */
    public abstract Object collectFrom(Iterator iter, Continuation continuation);

    public abstract Object emit(Object value, Continuation continuation);

    // Passes the suspension marker through unchanged, otherwise completes with Unit.
    public final Object collect(Sequence sequence, Continuation continuation) {
        Object value = this.collectFrom(sequence.iterator(), continuation);
        return value == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? value : Unit.INSTANCE;
    }
}
