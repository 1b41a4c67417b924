package app.api;

/**
 * The client for the app's API that a logged-in {@link app.account.AccountSession} hands out.
 */
public interface ApiClient {
}
