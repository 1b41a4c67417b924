/*
 * Callback receiving an integer result code together with a token string.
 */
package app.user;

public interface ResultCallback {
    void onResult(int result, String token);
}
