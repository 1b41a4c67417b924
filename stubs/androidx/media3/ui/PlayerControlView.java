package androidx.media3.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.common.Player;

/**
 * STAND-IN for the controller of the app's own fork of media3-ui (not served by any registry; the
 * fork's short member names are kept as the app calls them). Own code: an overlay over the video
 * with the episode's title lines, the collect button and count, the playback speed, a loading
 * spinner, a tip line, the locked-episode text and play / episodes / next / back buttons, which it
 * reports to its {@link k_2} listener. While attached to a player it reports progress every 500 ms.
 */
public class PlayerControlView extends FrameLayout {

    private static final float[] SPEEDS = {0.75f, 1f, 1.25f, 1.5f, 2f};
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final TextView indexView;
    private final TextView nameView;
    private final TextView episodesView;
    private final TextView speedView;
    private final ImageView collectView;
    private final TextView collectNumView;
    private final ProgressBar loadingView;
    private final TextView tipView;
    private final TextView unlockView;
    private final TextView playButton;
    private final TextView nextButton;
    private final TextView backButton;
    private final TextView fullscreenButton;
    private k_2 listener;
    private Player player;
    private boolean fullscreen;
    private boolean showNextButton = true;
    private boolean showPreviousButton = true;
    private boolean showRewindButton = true;
    private boolean showFastForwardButton = true;
    private boolean showShuffleButton;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            Player current = player;
            if (current == null) {
                return;
            }
            if (listener != null) {
                listener.i(current.getCurrentPosition(), current.getDuration());
            }
            postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        backButton = text(context, "<");
        backButton.setOnClickListener(v -> {
            if (listener != null) listener.h();
        });
        top.addView(backButton);
        fullscreenButton = text(context, "[ ]");
        fullscreenButton.setOnClickListener(v -> {
            fullscreen = !fullscreen;
            if (listener != null) listener.c(fullscreen);
        });
        top.addView(fullscreenButton);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.VERTICAL);
        nameView = text(context, null);
        indexView = text(context, null);
        episodesView = text(context, null);
        episodesView.setOnClickListener(v -> {
            if (listener != null) listener.g();
        });
        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        collectView = new ImageView(context);
        collectNumView = text(context, null);
        collectView.setOnClickListener(v -> {
            if (listener != null) listener.j(v, collectNumView);
        });
        speedView = text(context, "1.0X");
        speedView.setOnClickListener(v -> pickNextSpeed());
        nextButton = text(context, ">>");
        nextButton.setOnClickListener(v -> {
            if (listener != null) listener.e();
        });
        actions.addView(collectView);
        actions.addView(collectNumView);
        actions.addView(speedView);
        actions.addView(nextButton);
        bottom.addView(nameView);
        bottom.addView(indexView);
        bottom.addView(episodesView);
        bottom.addView(actions);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout center = new LinearLayout(context);
        center.setOrientation(LinearLayout.VERTICAL);
        center.setGravity(Gravity.CENTER_HORIZONTAL);
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        playButton = text(context, "\u25B6");
        playButton.setVisibility(GONE);
        playButton.setOnClickListener(v -> {
            if (listener != null) listener.b();
        });
        tipView = text(context, null);
        tipView.setVisibility(GONE);
        unlockView = text(context, null);
        unlockView.setVisibility(GONE);
        center.addView(loadingView);
        center.addView(playButton);
        center.addView(tipView);
        center.addView(unlockView);
        addView(center, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private static TextView text(Context context, String value) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setPadding(12, 8, 12, 8);
        if (value != null) {
            view.setText(value);
        }
        return view;
    }

    private void pickNextSpeed() {
        float current = player != null ? player.getPlaybackParameters().speed : 1f;
        float next = SPEEDS[0];
        for (int i = 0; i < SPEEDS.length; i++) {
            if (Math.abs(SPEEDS[i] - current) < 0.01f) {
                next = SPEEDS[(i + 1) % SPEEDS.length];
                break;
            }
        }
        if (player != null) {
            player.setPlaybackSpeed(next);
        }
        v0(next);
        if (listener != null) {
            listener.f(next);
        }
    }

    public void setListener(k_2 listener) {
        this.listener = listener;
    }

    public void setPlayer(Player player) {
        removeCallbacks(progressTick);
        this.player = player;
        if (player != null) {
            v0(player.getPlaybackParameters().speed);
            post(progressTick);
        }
    }

    public Player getPlayer() {
        return player;
    }

    /** Shows the episode's lines: its index, collect count, series name, episode count and speed. */
    public void K0(String indexText, int collectNum, String name, String episodesText, float speed) {
        indexView.setText(indexText);
        setCollectNum(collectNum);
        nameView.setText(name);
        episodesView.setText(episodesText);
        v0(speed);
    }

    /** Shows the playback speed, e.g. "1.5X". */
    public void v0(float speed) {
        speedView.setText(speed + "X");
    }

    /** Shows the text over a locked episode; null or empty hides it. */
    public void setUnlockView(String text) {
        boolean show = text != null && !text.isEmpty();
        unlockView.setText(show ? text : "");
        unlockView.setVisibility(show ? VISIBLE : GONE);
        playButton.setVisibility(GONE);
    }

    /** Shows the loading spinner. */
    public void O0() {
        loadingView.setVisibility(VISIBLE);
        playButton.setVisibility(GONE);
    }

    /** Hides the loading spinner. */
    public void P0() {
        loadingView.setVisibility(GONE);
    }

    /** Shows a tip line over the video (e.g. what plays next). */
    public void N0(String tip) {
        boolean show = tip != null && !tip.isEmpty();
        tipView.setText(show ? tip : "");
        tipView.setVisibility(show ? VISIBLE : GONE);
    }

    /** Hides the tip line. */
    public void t0() {
        tipView.setVisibility(GONE);
    }

    /** Shows the play / retry button after a failure. */
    void showRetry() {
        loadingView.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
    }

    public View getCollectView() {
        return collectView;
    }

    public void setCollectNum(int count) {
        collectNumView.setText(String.valueOf(count));
    }

    public void setShowNextButton(boolean show) {
        showNextButton = show;
        nextButton.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Only stores the flag, which nothing in this stub reads, so no button changes; media3's
     * PlayerControlView also shows or hides its previous button.
     */
    public void setShowPreviousButton(boolean show) {
        showPreviousButton = show;
    }

    /**
     * Only stores the flag, which nothing here reads; media3's PlayerControlView also shows or
     * hides its rewind button.
     */
    public void setShowRewindButton(boolean show) {
        showRewindButton = show;
    }

    /**
     * Only stores the flag, which nothing here reads; media3's PlayerControlView also shows or
     * hides its fast-forward button.
     */
    public void setShowFastForwardButton(boolean show) {
        showFastForwardButton = show;
    }

    /**
     * Only stores the flag, which nothing here reads; media3's PlayerControlView also shows or
     * hides its shuffle button.
     */
    public void setShowShuffleButton(boolean show) {
        showShuffleButton = show;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(progressTick);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (player != null) {
            removeCallbacks(progressTick);
            post(progressTick);
        }
    }
}
