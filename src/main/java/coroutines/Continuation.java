/*
 * Continuation callback: resumeWith receives the result as a plain Object, and getContext supplies
 * its coroutine context.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;

public interface Continuation {
   CoroutineContext getContext();

   void resumeWith(Object result);
}
