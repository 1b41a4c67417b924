package app.callback2;

/**
 * Receives a single result value.
 */
public interface ResultCallback {

    /**
     * Sink for the delivered result
     * @param result the result object
     */
    void onResult(Object result);

}
