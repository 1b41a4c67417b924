/*
 * Reacts to Play in-app update progress for a play activity. The manager is created in onCreate,
 * and the listener is unregistered in onDestroy. Install-state events pass through
 * handleInstallState. A downloaded update is completed, while failure and cancellation go to the
 * abstract onUpdateFailed and onUpdateCanceled. The update flow's activity result for request code
 * 112 is mapped to the same two hooks.
 */
package com.pelnoren.audiobook.controller.activity.base;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public abstract class BaseUpdateActivity extends BasePlayActivity {

    private static final int UPDATE_REQUEST_CODE = 112;
    public AppUpdateManager appUpdateManager;
    /**
     * Casts the incoming state and hands it to handleInstallState; onDestroy unregisters this same
     * instance.
     */
    public InstallStateUpdatedListener installStateListener = state -> handleInstallState((InstallState) state);

    /**
     * Only status codes 11, 5 and 6 have an effect, and every other status is ignored. The null
     * check covers events that arrive before onCreate has created the manager.
     */
    public final void handleInstallState(InstallState state) {
        switch (state.installStatus()) {
            case 11: // downloaded
                if (appUpdateManager != null) {
                    appUpdateManager.completeUpdate();
                }
                break;
            case 5: // failed
                onUpdateFailed();
                break;
            case 6: // canceled
                onUpdateCanceled();
                break;
            default:
                break;
        }
    }

    public abstract void onUpdateFailed();

    public abstract void onUpdateCanceled();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code pass through untouched. An accepted update, such as
        // RESULT_OK, triggers neither hook.
        if (requestCode == UPDATE_REQUEST_CODE) {
            if (resultCode == RESULT_CANCELED) {
                onUpdateCanceled();
            } else if (resultCode == 1) {
                // in-app update failed
                onUpdateFailed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appUpdateManager = AppUpdateManagerFactory.create(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appUpdateManager != null && installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }
}
