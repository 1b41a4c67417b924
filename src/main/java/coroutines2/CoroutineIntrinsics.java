/*
 * Static pass-throughs for creating and intercepting continuations and for fetching the suspended
 * marker. Each method forwards its arguments unchanged to CoroutineCore or CoroutineBase and
 * returns that result as is.
 */
package coroutines2;

import coroutines.Continuation;

import kotlin.jvm.functions.Function2;

public abstract class CoroutineIntrinsics extends CoroutineBase {

    public static Continuation createCoroutine(Function2 block, Object receiver, Continuation completion) {
        return CoroutineCore.createCoroutine(block, receiver, completion);
    }

    public static Continuation intercepted(Continuation continuation) {
        return CoroutineCore.intercepted(continuation);
    }

    public static Object getCoroutineSuspended() {
        return CoroutineBase.getCoroutineSuspended();
    }

}
