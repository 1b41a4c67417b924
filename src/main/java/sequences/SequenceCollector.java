package sequences;

import java.util.Iterator;

import coroutines.SuspendCallback;
import intrinsics.SuspendMarkers;
import kotlin.Unit;
import kotlin.sequences.Sequence;

public abstract class SequenceCollector {

    /**
     * May return the suspension marker instead of completing immediately.
     */
    public abstract Object collectFrom(Iterator iter, SuspendCallback continuation);

    public abstract Object emit(Object value, SuspendCallback continuation);

    // Passes the suspension marker through unchanged, otherwise completes with Unit.
    public final Object collect(Sequence sequence, SuspendCallback continuation) {
        Object value = this.collectFrom(sequence.iterator(), continuation);
        // Any other result is discarded, so callers only see the marker or Unit.
        return value == SuspendMarkers.marker() ? value : Unit.a;
    }
}
