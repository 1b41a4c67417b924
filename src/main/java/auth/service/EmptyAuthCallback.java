/*
 * An AuthCallback implementation that declares no members and so keeps whatever the interface
 * defines.
 */
package auth.service;

import callback.AuthCallback;

public final class EmptyAuthCallback implements AuthCallback {
}
