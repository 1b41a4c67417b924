/*
 * A frame in a chain that exposes the frame that called it.
 */
package app.coroutines;

public interface CoroutineStackFrame {

    CoroutineStackFrame getCallerFrame();
}
