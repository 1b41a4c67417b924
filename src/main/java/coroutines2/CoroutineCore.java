package coroutines2;

import coroutines.Continuation;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/**
 * Starts and intercepts coroutines for callers holding the app's untyped Continuation, through
 * Kotlin's own coroutine intrinsics.
 */
public class CoroutineCore {

    /** Creates, without starting, a coroutine that runs block on receiver and then resumes completion. */
    public static Continuation createCoroutine(Function2 block, Object receiver, Continuation completion) {
        kotlin.coroutines.Continuation<Object> done = new kotlin.coroutines.Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return completion.getContext();
            }

            @Override
            public void resumeWith(Object result) {
                completion.resumeWith(result);
            }
        };
        return wrap(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, done));
    }

    /** Lets the context's interceptor (its dispatcher) run the continuation; others come back as they are. */
    public static Continuation intercepted(Continuation continuation) {
        if (continuation instanceof Wrapped) {
            return wrap(IntrinsicsKt.intercepted(((Wrapped) continuation).delegate));
        }
        return continuation;
    }

    static Continuation wrap(kotlin.coroutines.Continuation<?> delegate) {
        return new Wrapped(delegate);
    }

    static final class Wrapped implements Continuation {
        final kotlin.coroutines.Continuation delegate;

        Wrapped(kotlin.coroutines.Continuation<?> delegate) {
            this.delegate = delegate;
        }

        @Override
        public CoroutineContext getContext() {
            return delegate.getContext();
        }

        @Override
        @SuppressWarnings("unchecked")
        public void resumeWith(Object result) {
            delegate.resumeWith(result);
        }
    }
}
