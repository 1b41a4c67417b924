/*
 * Robolectric tests that build small subclasses of the base screens and check what the base
 * classes do around the hooks they override. Each test builds its screen with Robolectric, then
 * drives views, main-looper time and callbacks directly. The tests cover the order of the template
 * steps and the content frame, touches on a form with a soft keyboard, the outcomes of an in-app
 * update, and how an MVP screen passes its lifecycle to its presenter. Some checks depend on
 * looper time, such as the click guard and the keyboard's hide delay. For those, the test advances
 * the clock with idleFor rather than sleeping.
 */
package com.pelnoren.audiobook.controller.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.WindowCompat;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.mayday.readit.R;
import com.pelnoren.audiobook.app.mvp.BaseMVPFrameActivity;
import com.pelnoren.audiobook.widget.StateFrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.callback3.MvpModel;
import app.callback3.MvpPresenter;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /** A screen with the title and state frame, recording its template steps. */
    public static class TemplateActivity extends BasePlayActivityWithTopViewAndStatsLayout {
        /**
         * The hooks append their names here as they run; the first test compares the whole list,
         * so adding or moving a step changes its expected value.
         */
        final List<String> steps = new ArrayList<>();
        /**
         * Gets each view that reaches onContentClick; its size counts the taps that got past the
         * base click guard.
         */
        final List<View> contentClicks = new ArrayList<>();
        TextView content;

        @Override
        public void onPreCreate() {
            steps.add("preCreate");
        }

        @Override
        public void applySystemBarStyle() {
            steps.add("systemBars");
            // The base call is kept so the base still styles the bars; the test later expects
            // light status bar appearance in day mode.
            super.applySystemBarStyle();
        }

        @Override
        public void initView() {
            steps.add("initView");
        }

        @Override
        public void initData() {
            steps.add("initData");
            // The content is set from initData, after the base has built its frame; the test
            // expects this view to end up inside R.id.content_layout rather than replacing the
            // window content.
            content = new TextView(this);
            content.setText("content");
            setContentView(content);
        }

        @Override
        public void initEvent() {
            steps.add("initEvent");
        }

        @Override
        public void onContentClick(View view) {
            contentClicks.add(view);
        }
    }

    @Test
    public void screenRunsItsTemplateInOrderInsideTheTitleAndStateFrame() {
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        // The test expects exactly this order: preCreate, then the system bars, then initView,
        // initData and initEvent.
        assertEquals(List.of("preCreate", "systemBars", "initView", "initData", "initEvent"), activity.steps);
        // day mode: dark status bar icons
        assertTrue(WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView())
                .isAppearanceLightStatusBars());

        FrameLayout contentLayout = activity.findViewById(R.id.content_layout);
        assertSame(contentLayout, activity.content.getParent());
        assertNotNull(activity.topView);
        StateFrameLayout state = activity.stateLayout;
        // A one-element array, so the retry lambda can change the count through an effectively
        // final reference.
        int[] retries = {0};
        state.setOnRetryListener(() -> retries[0]++);
        state.setState(StateFrameLayout.STATE_FAILED);
        assertEquals(View.VISIBLE, state.getFailedView().getVisibility());
        assertEquals(View.GONE, state.getLoadingView().getVisibility());
        state.getFailedView().findViewById(R.id.state_retry).performClick();
        assertEquals(1, retries[0]);
        // 7 is not one of the StateFrameLayout constants, so the shown state is expected to stay
        // STATE_FAILED.
        state.setState(7); // not a state: ignored
        assertEquals(StateFrameLayout.STATE_FAILED, state.getCurrentState());
        state.setState(StateFrameLayout.STATE_CONTENT);
        assertEquals(View.GONE, state.getFailedView().getVisibility());

        // the click hook: a second tap within the guard interval is dropped
        activity.content.setOnClickListener(activity.clickListener);
        activity.content.performClick();
        activity.content.performClick();
        assertEquals(1, activity.contentClicks.size());
        // Both earlier taps happen at the same looper time, so only one counts; moving the clock
        // 600 ms on lets the third tap through, which makes the count 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.content.performClick();
        assertEquals(2, activity.contentClicks.size());

        // With transitions off, finish is expected to set no pending enter animation, so its
        // resource id reads 0.
        activity.setTransitionEnabled(false);
        activity.finish();
        assertEquals(0, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    /** A form with one text field. */
    public static class KeyboardActivity extends BaseSoftKeyboardActivity {
        EditText field;
        View outside;
        int outsideTouches;

        @Override
        public void initData() {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            field = new EditText(this);
            outside = new View(this);
            // The field takes the top 50 px and the outside view the 400 px below it, so a touch
            // 300 px under the field's top lands in the outside view.
            root.addView(field, new LinearLayout.LayoutParams(200, 50));
            root.addView(outside, new LinearLayout.LayoutParams(200, 400));
            setContentView(root);
        }

        @Override
        public void initEvent() {
        }

        @Override
        public void onOutsideTouch(MotionEvent event) {
            outsideTouches++;
        }
    }

    @Test
    public void keyboardHidesOnATouchOutsideTheFocusedField() {
        KeyboardActivity activity = Robolectric.buildActivity(KeyboardActivity.class).setup().visible().get();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        activity.field.requestFocus();
        shadowOf(activity).setCurrentFocus(activity.field); // Robolectric answers getCurrentFocus from here
        imm.showSoftInput(activity.field, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        int[] at = new int[2];
        activity.field.getLocationOnScreen(at);
        // The arguments are downTime, eventTime, action, x, y and metaState; 10 px right and down
        // from the field's corner lies inside the 200 by 50 field.
        MotionEvent inside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0);
        activity.dispatchTouchEvent(inside);
        // Giving 100 ms, twice the hide delay, shows that a touch inside the focused field leaves
        // the keyboard up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(imm).isSoftInputVisible());

        MotionEvent below = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 300, 0);
        activity.dispatchTouchEvent(below);
        assertTrue(shadowOf(imm).isSoftInputVisible()); // hidden only after the 50 ms delay
        // 60 ms is past the 50 ms delay, so the posted hide has run by the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // Only the second touch counts, because the first was inside the field.
        assertEquals(1, activity.outsideTouches);
    }

    /** A screen that counts the update outcomes it is told about. */
    public static class UpdateActivity extends BaseUpdateActivity {
        int failed;
        int canceled;

        @Override
        public void initData() {
        }

        @Override
        public void initEvent() {
        }

        @Override
        public void onContentClick(View view) {
        }

        @Override
        public void onUpdateFailed() {
            failed++;
        }

        @Override
        public void onUpdateCanceled() {
            canceled++;
        }
    }

    /**
     * Gives the activity a new FakeAppUpdateManager, registers its listener, and steps the fake
     * through available, accepted and downloading. The caller's next call on the fake (complete,
     * fail or cancel) then reaches the listener. Each call builds a fresh fake, so every outcome
     * starts from the same point.
     */
    private static FakeAppUpdateManager downloadingUpdate(UpdateActivity activity) {
        FakeAppUpdateManager store = new FakeAppUpdateManager(activity);
        activity.appUpdateManager = store;
        store.registerListener(activity.installStateListener);
        store.setUpdateAvailable(2);
        AppUpdateInfo info = store.getAppUpdateInfo().getResult();
        // Request code 112 is used again by the onActivityResult calls at the end of the test.
        store.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, 112);
        store.userAcceptsUpdate();
        store.downloadStarts();
        return store;
    }

    @Test
    public void updateScreenReactsToAFailedCancelledOrDownloadedUpdate() {
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertNotNull(activity.appUpdateManager);

        FakeAppUpdateManager store = downloadingUpdate(activity);
        store.downloadCompletes();
        // Runs the main looper so the install state callbacks posted to it are delivered before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.isInstallSplashScreenVisible()); // the downloaded update is installed

        downloadingUpdate(activity).downloadFails();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.failed);

        downloadingUpdate(activity).userCancelsDownload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.canceled);

        // results of the update flow itself
        activity.onActivityResult(112, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(112, 1, null);
        activity.onActivityResult(112, Activity.RESULT_OK, null);
        activity.onActivityResult(7, Activity.RESULT_CANCELED, null);
        assertEquals(2, activity.canceled);
        assertEquals(2, activity.failed);
    }

    /** Records what the screen tells it. */
    public static class RecordingPresenter extends MvpPresenter {
        /**
         * The presenter callbacks in the order the screen made them; checked as one list at the
         * end.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onCreate() {
            calls.add("create");
        }

        @Override
        public void onCreateWithIntent(Intent intent, boolean restored, Bundle state) {
            // For a freshly built screen with extra id "42", this records "intent 42
            // restored=false".
            calls.add("intent " + intent.getStringExtra("id") + " restored=" + restored);
        }

        @Override
        public void onVisible() {
            calls.add("visible");
        }

        @Override
        public void onResume() {
            calls.add("resume");
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }

        @Override
        public void onDestroy() {
            calls.add("destroy");
        }
    }

    public static class MvpActivity extends BaseMVPFrameActivity<RecordingPresenter, MvpModel> {
        /**
         * A single shared model, so the test can check with assertSame that the screen passed this
         * exact instance to the presenter.
         */
        static final MvpModel MODEL = new MvpModel() {
        };

        @Override
        public void initData() {
        }

        @Override
        public void initEvent() {
        }

        @Override
        public RecordingPresenter createPresenter() {
            return new RecordingPresenter();
        }

        @Override
        public MvpModel createModel() {
            return MODEL;
        }
    }

    @Test
    public void mvpScreenHandsItsLifeToThePresenter() {
        ActivityController<MvpActivity> controller = Robolectric.buildActivity(MvpActivity.class,
                new Intent().putExtra("id", "42")).setup();
        MvpActivity activity = controller.get();
        // The cast gives access to the recording list and to the fields the base set on the
        // presenter.
        RecordingPresenter presenter = (RecordingPresenter) activity.presenter;
        assertSame(activity, presenter.mView);
        assertSame(MvpActivity.MODEL, presenter.model);
        // finish is called before destroy, so "finish" is expected before "destroy" in the
        // recorded calls.
        activity.finish();
        controller.destroy();
        assertEquals(List.of("create", "intent 42 restored=false", "visible", "resume", "finish", "destroy"),
                presenter.calls);
    }
}
