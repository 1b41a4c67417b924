/*
 * Closes a resource that may be null, after a block that may have failed. With no earlier
 * exception, a close failure is rethrown; otherwise it is attached to that exception as suppressed
 * and dropped. sneakyThrow rethrows checked throwables without declaring them.
 */
package io;

import java.io.Closeable;

import kotlin.ExceptionsKt;

/** 关闭资源，关闭时抛出的异常附加到已有异常上 */
public abstract class CloseableUtils {
    public static final void closeAndAddSuppressed(Closeable $this$closeAndAddSuppressed, Throwable exception) {
        try {
            if ($this$closeAndAddSuppressed != null) {
                if (exception == null) {
                    $this$closeAndAddSuppressed.close();
                } else {
                    try {
                        $this$closeAndAddSuppressed.close();
                    } catch (Throwable closeException) {
                        ExceptionsKt.addSuppressed(exception, closeException);
                    }
                }
            }
        } catch (Throwable thrown) {
            // Rethrows a close failure unchanged, even a checked IOException.
            throw sneakyThrow(thrown);
        }
    }

    /** 不声明受检异常直接重新抛出 */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is to an erased type, so it never fails; the return type only lets callers
        // write throw in front of the call.
        throw (T) thrown;
    }
}
