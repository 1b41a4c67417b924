package com.pelnoren.audiobook.app.base;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import app.meldelor.DialogManager;
import app.util.DeviceUtil;
import statusbar.StatusBarUtils;

/**
 * Base of the app's activities. onCreate runs one template for every screen:
 * <ol>
 * <li>onPreCreate, before the framework's onCreate, for what has to be in place before fragments
 * are restored (a fragment factory, for example);</li>
 * <li>the framework's onCreate;</li>
 * <li>applySystemBarStyle;</li>
 * <li>initView, which reads the launch intent;</li>
 * <li>initData, which sets the content view and looks up the views;</li>
 * <li>initEvent, which starts loading and listening.</li>
 * </ol>
 * The saved state handed to onCreate stays in savedInstanceState for the steps to read.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The state onCreate was given: null on a fresh start.
     */
    public Bundle savedInstanceState;

    /**
     * With false, the screen closes without the window animation.
     */
    public boolean transitionEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored first, so that onPreCreate can already read it.
        this.savedInstanceState = savedInstanceState;
        // Must come before super.onCreate, which restores the fragments.
        onPreCreate();
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, once the window exists.
        applySystemBarStyle();
        initView();
        initData();
        initEvent();
    }

    /**
     * Runs before the framework's onCreate; does nothing by default.
     */
    public void onPreCreate() {
    }

    /**
     * Status bar icons dark on a light (day) screen and light on a dark (night) one. Screens with
     * another bar override this.
     */
    public void applySystemBarStyle() {
        StatusBarUtils.setLightStatusBar(this, !DeviceUtil.isSystemNightMode(this));
    }

    /**
     * Reads what the screen was started with; nothing by default.
     */
    public void initView() {
    }

    public abstract void initData();

    public abstract void initEvent();

    public void setTransitionEnabled(boolean enabled) {
        transitionEnabled = enabled;
    }

    @Override
    public void finish() {
        super.finish();
        if (!transitionEnabled) {
            // Only takes effect called right after finish, so it must stay after super.finish().
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Whether a touch is to be looked at by the screen's own touch handling (for example hiding
     * the keyboard); not while the screen is closing.
     */
    public boolean shouldHandleTouch(MotionEvent event) {
        // A null event is never handled.
        return event != null && !isFinishing();
    }

    /**
     * The manager dialog fragments of this screen are shown with.
     */
    public FragmentManager getDialogFragmentManager() {
        return getSupportFragmentManager();
    }

    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    /**
     * Takes down the dialogs the dialog queue holds for this screen.
     */
    public void dismissDialog() {
        // Only this screen's dialogs are taken down; those of other screens stay queued.
        DialogManager.getInstance().dismissFor(this);
    }
}
