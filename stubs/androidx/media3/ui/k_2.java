package androidx.media3.ui;

import android.view.View;
import android.widget.TextView;

/**
 * STAND-IN for the control listener of the app's own fork of media3-ui (not served by any
 * registry; the fork's short names are kept as the app calls them). PlayerControlView reports
 * its buttons here.
 */
public interface k_2 {
    /** The play / retry button was tapped. */
    void b();

    /** The first toggle (full screen in the episode player) changed. */
    void c(boolean checked);

    /** The second toggle (orientation; full screen in the recommend list) changed. */
    void d(boolean checked);

    /** The next button was tapped. */
    void e();

    /** A playback speed was picked. */
    void f(float speed);

    /** The episode list button was tapped. */
    void g();

    /** The back button was tapped. */
    void h();

    /** Progress tick: the current position and the duration, in ms. */
    void i(long currentPosition, long duration);

    /** The collect button was tapped; the view tapped and the count beside it. */
    void j(View view, TextView countView);
}
