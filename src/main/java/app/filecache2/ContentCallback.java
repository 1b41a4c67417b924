/*
 * Callback with separate no-argument signals for a failed load and a finished one.
 */
package app.filecache2;

public interface ContentCallback {
    void onError();

    void onLoaded();
}
