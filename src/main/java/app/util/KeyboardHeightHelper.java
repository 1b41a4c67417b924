/*
 * Detects the soft keyboard opening and closing by comparing, on each global layout pass, the
 * visible window frame with the root view height. attach registers the layout listener on
 * targetView and stores the callback. keyboardShown keeps the last state, so the callback hears
 * only about transitions, not every layout pass.
 */
package app.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardHeightHelper {

    public View rootView;
    public View targetView;
    public boolean keyboardShown = false;
    public KeyboardListener listener;

    public KeyboardHeightHelper(View rootView, View targetView) {
        this.rootView = rootView;
        this.targetView = targetView;
    }

    public void attach(KeyboardListener listener) {
        targetView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        this.listener = listener;
    }

    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int rootViewHeight = rootView.getRootView().getHeight();
            // keyboard is considered open once it covers more than a third of the screen
            int heightDiff = rootViewHeight - r.bottom;
            // Example: with a 2400 px root and r.bottom at 1400, heightDiff is 1000, above 800, so
            // the keyboard counts as shown and 1000 is reported.
            if (heightDiff > rootViewHeight / 3) {
                if(keyboardShown) {
                    return;
                }
                keyboardShown = true;

                // keyboardShown is updated even when no listener is set, so a listener attached
                // later is not told about the current state until it changes.
                if(listener != null) {
                    listener.onKeyboardShown(heightDiff);
                }
            } else {
                if(!keyboardShown) {
                    return;
                }
                keyboardShown = false;

                if(listener != null) {
                    listener.onKeyboardHidden();
                }
            }
        }
    };

    public interface KeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden();
    }
}
