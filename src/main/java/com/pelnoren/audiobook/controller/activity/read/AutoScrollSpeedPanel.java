/*
 * Controls an overlay view that is already inflated. The constructor looks up its views, sets the
 * bar to the saved speed, wires three touch paths to the Listener, and shows the overlay at once.
 * show, hide and isShowing act only on root, the full-screen layer that holds the panel. A speed
 * change is reported once per drag, when the finger lifts.
 */
package com.pelnoren.audiobook.controller.activity.read;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mayday.readit.R;

import app.config.AppConfig;

/**
 * The auto-scroll speed panel of the reader, on the view inflated from its stub: a speed bar
 * (index 0 slowest), a button that leaves auto-scroll, and a tap outside the panel that hides it.
 */
public class AutoScrollSpeedPanel {

    /**
     * The listener may be null; every call to it checks first.
     */
    public interface Listener {
        /**
         * Not called for the initial setProgress in the constructor, only when a touch on the bar
         * ends.
         */
        void onSpeedChanged(int index);

        void onHideClicked();

        /**
         * Called after a tap outside the panel; onHideClicked is called after the exit button.
         * Both come after the overlay has been hidden.
         */
        void onDismissed();
    }

    private final Context context;
    private final View root;
    private final View panel;
    private final SeekBar speedBar;
    private final TextView exitView;
    private final TextView titleView;
    private final Listener listener;

    public AutoScrollSpeedPanel(Context context, View root, Listener listener) {
        this.context = context;
        this.root = root;
        this.listener = listener;
        this.panel = root.findViewById(R.id.cl_auto_speed_panel);
        this.speedBar = root.findViewById(R.id.sb_auto_speed);
        this.exitView = root.findViewById(R.id.tv_exit_auto_scroll);
        this.titleView = root.findViewById(R.id.tv_auto_speed_title);
        // Starts from the saved "auto_scroll_speed" value, or from half of max when none is saved
        // (a max of 10 gives 5). This class only reads the key.
        speedBar.setProgress(AppConfig.getInstance().getInt("auto_scroll_speed", speedBar.getMax() / 2));
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress during a drag is ignored; only the value when the finger lifts is reported.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (AutoScrollSpeedPanel.this.listener != null) {
                    AutoScrollSpeedPanel.this.listener.onSpeedChanged(seekBar.getProgress());
                }
            }
        });
        exitView.setOnClickListener(v -> {
            // Hidden first, so a listener that calls isShowing sees false.
            hide();
            if (this.listener != null) {
                this.listener.onHideClicked();
            }
        });
        // A tap on the dimmed area outside the panel closes it.
        root.setOnClickListener(v -> {
            hide();
            if (this.listener != null) {
                this.listener.onDismissed();
            }
        });
        // This empty click listener consumes taps inside the panel, so they do not reach root and
        // close the overlay.
        panel.setOnClickListener(v -> {
        });
        // The colours are set before the first show, so the panel never appears in unthemed
        // colours.
        refreshTheme();
        show();
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return root.getVisibility() == View.VISIBLE;
    }

    /** Re-reads the colours after a day/night switch. */
    public void refreshTheme() {
        panel.setBackgroundColor(ContextCompat.getColor(context, R.color.read_panel_bg));
        // The title and the exit button share one text colour; the bar is not recoloured here.
        int textColor = ContextCompat.getColor(context, R.color.read_panel_text);
        titleView.setTextColor(textColor);
        exitView.setTextColor(textColor);
    }
}
