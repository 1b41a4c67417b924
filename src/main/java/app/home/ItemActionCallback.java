/*
 * Callback interface that hands one untyped data object to run.
 */
package app.home;

public interface ItemActionCallback {
    void run(Object data);
}
