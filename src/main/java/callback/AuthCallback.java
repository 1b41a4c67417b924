package callback;

/**
 * Callback of the sign-in service plumbing; it declares nothing, so an empty implementation is a
 * complete one.
 */
public interface AuthCallback {
}
