/*
 * Base activity that pairs each screen with a presenter and a model. onCreate builds both through
 * the abstract factories and attaches them first, so the presenter exists for every later
 * callback. Each lifecycle callback, activity result, new intent and permission result is final
 * here. Each one runs the platform behaviour and then forwards to the presenter, so subclasses
 * customise through the presenter or onPreInit. The view given to any setContentView overload is
 * kept in contentView, and the onCreate bundle is kept for initView. The status bar height is
 * looked up once, shared by all instances, and used by the padding helper.
 */
package com.pelnoren.audiobook.app.mvp;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audiobook.app.base.BaseActivity;

import app.callback3.MvpModel;
import app.callback3.MvpPresenter;
import app.callback3.ViewCallback;

import app.meldelor.DismissCallback;

import model.error.ErrorInfo;

public abstract class BaseMVPFrameActivity<P extends MvpPresenter, M extends MvpModel> extends BaseActivity implements ViewCallback {

    public P presenter;
    public Bundle savedState;
    public View contentView;
    /**
     * True only when onCreate received a non-null bundle, so the presenter can tell a recreated
     * screen from a fresh launch.
     */
    public boolean hasSavedState = false;

    /**
     * Static cache shared across all instances; -1 means not yet resolved.
     */
    public static int statusBarHeight = -1;

    /**
     * Runs inside onCreate after the presenter is attached but before the base onCreate, so
     * subclasses can adjust fields first.
     */
    public void onPreInit() {}

    @Override
    public FragmentActivity getTag(){
        return this;
    }

    @Override
    public final void startIntent(Intent intent, boolean isFinish) {
        // If startActivity throws, the exception is dropped and finish is skipped, so the current
        // screen stays open.
        try {
            startActivity(intent);
            if (isFinish) {
                finish();
                return;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onFinish() {
        finish();
    }

    public final void showDialog(ErrorInfo info, boolean isFinish, long delayTime, boolean cancelable, int type, String message, String title, DismissCallback callback) {
    }

    @Override
    public final void onError(ErrorInfo info, String message) {
        showDialog(info, false, 0L, false, 0, message, null, null);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating against the decor view with attachToRoot false resolves the root's own layout
        // params without attaching it, so it is added only once by the call below.
        contentView = getLayoutInflater().inflate(layoutResID, (ViewGroup) getWindow().getDecorView(), false);
        super.setContentView(contentView);
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentView = view;
        super.setContentView(view, params);
    }

    @Override
    public void onRequestResult(int resultCode, Intent intent) {
        // Sets the result but keeps the screen open, unlike onActivityResult2, which also
        // finishes.
        setResult(resultCode, intent);
    }

    @Override
    public final void onActivityResult2(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Requires the presenter attached in onCreate; the presenter is told only after the
        // platform finish call.
        presenter.onFinish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // Presenter and model are created and attached before super.onCreate, so whatever the base
        // onCreate triggers can already reach the presenter.
        presenter = (P) createPresenter();
        presenter.attach(this, createModel());
        onPreInit();
        savedState = savedInstanceState;
        hasSavedState = savedInstanceState != null;
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        presenter.onNewIntent(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        presenter.onPostCreate();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        presenter.onRestart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public final void initView() {
        // Passes the bundle and flag recorded in onCreate, so this must run after onCreate.
        presenter.handleIntent(getIntent(), hasSavedState, savedState);
    }

    public abstract P createPresenter();

    public abstract M createModel();

    /**
     * Extends a view under the status bar: a fixed height grows by the bar height, for example 120
     * px with a 63 px bar becomes 183 px, while WRAP_CONTENT and MATCH_PARENT stay unchanged. With
     * enablePadding the top padding grows by the same amount. Each call adds again, so apply it
     * once per view.
     */
    public final void applyStatusBarPadding(View view, boolean enablePadding) {
        if (view == null) return;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            int height = layoutParams.height;
            if (height != ViewGroup.LayoutParams.WRAP_CONTENT
                    && height != ViewGroup.LayoutParams.MATCH_PARENT) {
                layoutParams.height = height + getStatusBarHeight();
            }
        }
        view.setFitsSystemWindows(false);
        if (enablePadding) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(), view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    public final int getStatusBarHeight() {
        // Double-checked lookup: the class lock keeps concurrent first calls from resolving it
        // twice. If no status_bar_height dimension exists, the cache stays -1, -1 is returned, and
        // the lookup repeats on the next call.
        if (statusBarHeight == -1) {
            synchronized (BaseMVPFrameActivity.class) {
                if (statusBarHeight == -1) {
                    Resources resources = getResources();
                    //获取状态栏高度的资源id
                    int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        statusBarHeight = resources.getDimensionPixelSize(resourceId);
                    }
                }
            }
        }
        return statusBarHeight;
    }
}
