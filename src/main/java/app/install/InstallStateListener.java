/*
 * Interface extending ResultCallback without declaring any members of its own.
 */
package app.install;

import app.callback2.ResultCallback;

public interface InstallStateListener extends ResultCallback {
}
