package app.callback3;

import android.content.Intent;
import android.os.Bundle;

/**
 * Presenter of an MVP screen (see BaseMVPFrameActivity): attached to its view and model before the
 * screen is created, then told about each step of the screen's life. handleIntent runs while the
 * screen is created: it calls onCreate, then hands the launch intent to onCreateWithIntent. After
 * onPostCreate the screen is on its way to the user, which onVisible reports. Every hook does
 * nothing by default.
 */
public abstract class MvpPresenter {

    /**
     * Set by attach together with model; both stay null until the screen attaches the presenter.
     */
    public ViewCallback mView;

    public MvpModel model;

    public void attach(ViewCallback view, MvpModel model) {
        this.mView = view;
        this.model = model;
    }

    /**
     * @param restored whether the screen is recreated from a saved state
     * @param state    the saved state, null on a fresh start
     */
    public void handleIntent(Intent intent, boolean restored, Bundle state) {
        // onCreate runs first, so whatever it sets up is in place when the intent is handed on.
        onCreate();
        onCreateWithIntent(intent, restored, state);
    }

    public void onCreate() {
    }

    /**
     * Receives the launch intent once the presenter is created; by default it goes on to
     * onNewIntent with the same arguments.
     */
    public void onCreateWithIntent(Intent intent, boolean restored, Bundle state) {
        onNewIntent(intent, restored, state);
    }

    public void onNewIntent(Intent intent, boolean restored, Bundle state) {
    }

    /**
     * The three-argument onNewIntent does not call this one; the two are separate hooks.
     */
    public void onNewIntent(Intent intent) {
    }

    public void onPostCreate() {
        // An override that skips super never reaches onVisible.
        onVisible();
    }

    public void onVisible() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onFinish() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
