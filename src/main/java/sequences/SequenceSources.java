package sequences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/**
 * Ways to make a sequence: from an iterator, lazily, empty, once-only, or remembering its items.
 */
public class SequenceSources {

    /** Walks the source once; later iterations replay the items already seen and go on from there. */
    public static Sequence memoize(Sequence sequence) {
        // seen and source are shared by every iterator; seen grows with each new item and is never
        // trimmed.
        List<Object> seen = new ArrayList<>();
        Iterator source = sequence.iterator();
        return () -> new Iterator() {
            int index;

            @Override
            public boolean hasNext() {
                // Locking on seen keeps iterators on different threads from pulling the same
                // source item twice.
                synchronized (seen) {
                    return index < seen.size() || source.hasNext();
                }
            }

            @Override
            public Object next() {
                synchronized (seen) {
                    // Only an iterator that has caught up with seen pulls from source; the others
                    // replay seen.
                    if (index == seen.size()) {
                        seen.add(source.next());
                    }
                    return seen.get(index++);
                }
            }
        };
    }

    /** The function gives a new iterator each time the sequence is walked. */
    public static Sequence lazySequence(Function0 function0) {
        // The function must return an Iterator, or the cast fails when the sequence is walked.
        return () -> (Iterator) function0.invoke();
    }

    public static Sequence emptySequence() {
        return SequencesKt.emptySequence();
    }

    public static Sequence constrainOnce(Sequence sequence) {
        return SequencesKt.constrainOnce(sequence);
    }

    public static Sequence asSequence(Iterator iterator) {
        return SequencesKt.asSequence(iterator);
    }
}
