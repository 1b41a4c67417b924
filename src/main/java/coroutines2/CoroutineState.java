/*
 * A three-valued state; COROUTINE_SUSPENDED is the constant that CoroutineBase hands out as the
 * suspended marker.
 */
package coroutines2;

public enum CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;

    private CoroutineState() {
    }
}
