/*
 * Declares a single no-argument callback, onFinished, signalling that some work has finished.
 */
package app.meldelor;

public interface DismissCallback {

    void onFinished();
}
