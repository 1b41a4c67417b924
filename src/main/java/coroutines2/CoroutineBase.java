/*
 * Adds a static accessor for the COROUTINE_SUSPENDED marker on top of CoroutineCore.
 */
package coroutines2;

public class CoroutineBase extends CoroutineCore {

    public static Object getCoroutineSuspended() {
        return CoroutineState.COROUTINE_SUSPENDED;
    }

}
