/*
 * Collects the look of a top-of-screen hint in fields through chained setters; build turns them
 * into a horizontal bar of icon, text and action, and show adds that bar to the activity's content
 * frame and runs its life. show posts the slide in once the bar has been laid out, schedules the
 * timed dismiss, and wires taps on the bar and on the action to one shared dismiss runnable. The
 * fields are read when build or show is called, so setters must come first, and one builder can
 * show several hints with the same settings.
 */
package toast;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds and shows a hint: a bar at the top of the activity with an optional icon, the text and an
 * optional action button. It slides in, stays for the duration and slides out; a cancelable hint
 * is also dismissed by a tap. Every setter returns the builder.
 */
public class HintToastBuilder {
    /**
     * Used only while backgroundResource is 0; the default 0 is a fully transparent color, so a
     * bar with neither set has no visible background.
     */
    private int backgroundColor;
    private int backgroundResource;
    private float textSize = 14;
    private int textColor = 0xFFFFFFFF;
    /**
     * OR-ed with CENTER_VERTICAL on the bar, so there it mainly sets the horizontal placement,
     * while the text view takes it unchanged.
     */
    private int gravity = Gravity.CENTER;
    private int paddingHorizontal;
    private int paddingVertical;
    /**
     * Counted from the end of the slide in: show posts the dismiss at animationDuration +
     * duration, so with the defaults the bar is gone 300 + 2000 + 300 = 2600 ms after show.
     */
    private long duration = 2000L;
    private long animationDuration = 300L;
    /**
     * 0 means no icon even when showIcon is set; build checks both.
     */
    private int iconResource;
    private int iconPadding;
    /**
     * 0 or less lets the icon keep its drawable's own size.
     */
    private int iconSize;
    private boolean showIcon;
    private float actionTextSize = 14;
    private int actionTextColor = 0xFFFFFFFF;
    private int actionPaddingHorizontal;
    private int actionPaddingVertical;
    /**
     * 0 leaves the action without a background.
     */
    private int actionBackground;
    private boolean showAction;
    private int actionMargin;
    /**
     * On by default, so unless turned off any tap on the bar dismisses it early.
     */
    private boolean cancelable = true;
    private CharSequence text;
    private CharSequence actionText;
    private View.OnClickListener actionListener;

    public HintToastBuilder setBackgroundColor(int color) {
        this.backgroundColor = color;
        // Clearing the resource lets a later color win over an earlier resource; the reverse needs
        // no reset because build prefers any nonzero resource.
        this.backgroundResource = 0;
        return this;
    }

    public HintToastBuilder setBackgroundResource(int resId) {
        this.backgroundResource = resId;
        return this;
    }

    /** Text size in sp. */
    public HintToastBuilder setTextSize(float sp) {
        this.textSize = sp;
        return this;
    }

    public HintToastBuilder setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    /** Gravity of the bar's content, e.g. Gravity.LEFT (3) or Gravity.CENTER (17). */
    public HintToastBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public HintToastBuilder setPaddingHorizontal(int px) {
        this.paddingHorizontal = px;
        return this;
    }

    public HintToastBuilder setPaddingVertical(int px) {
        this.paddingVertical = px;
        return this;
    }

    /** How long the hint stays, in ms. */
    public HintToastBuilder setDuration(long millis) {
        this.duration = millis;
        return this;
    }

    /** Length of the slide in and out, in ms. */
    public HintToastBuilder setAnimationDuration(long millis) {
        this.animationDuration = millis;
        return this;
    }

    public HintToastBuilder setIconResource(int resId) {
        this.iconResource = resId;
        return this;
    }

    /** Space between the icon and the text, in px. */
    public HintToastBuilder setIconPadding(int px) {
        this.iconPadding = px;
        return this;
    }

    public HintToastBuilder setIconSize(int px) {
        this.iconSize = px;
        return this;
    }

    public HintToastBuilder setShowIcon(boolean show) {
        this.showIcon = show;
        return this;
    }

    public HintToastBuilder setActionTextSize(float sp) {
        this.actionTextSize = sp;
        return this;
    }

    public HintToastBuilder setActionTextColor(int color) {
        this.actionTextColor = color;
        return this;
    }

    public HintToastBuilder setActionPaddingHorizontal(int px) {
        this.actionPaddingHorizontal = px;
        return this;
    }

    public HintToastBuilder setActionPaddingVertical(int px) {
        this.actionPaddingVertical = px;
        return this;
    }

    public HintToastBuilder setActionBackground(int resId) {
        this.actionBackground = resId;
        return this;
    }

    /** The action shows only when it is enabled here and given a text through setAction. */
    public HintToastBuilder setShowAction(boolean show) {
        this.showAction = show;
        return this;
    }

    /** Space between the text and the action, in px. */
    public HintToastBuilder setActionMargin(int px) {
        this.actionMargin = px;
        return this;
    }

    /** Whether a tap on the hint dismisses it before its time. */
    public HintToastBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public HintToastBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    /** Text and click handler of the action button; a click also dismisses the hint. */
    public HintToastBuilder setAction(CharSequence text, View.OnClickListener listener) {
        this.actionText = text;
        this.actionListener = listener;
        return this;
    }

    /** Builds the hint's bar. */
    public View build(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        // Vertical centering is forced so an icon or action of another height lines up with the
        // text; e.g. Gravity.LEFT (3) becomes LEFT | CENTER_VERTICAL.
        bar.setGravity(gravity | Gravity.CENTER_VERTICAL);
        bar.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        if (backgroundResource != 0) {
            bar.setBackgroundResource(backgroundResource);
        } else {
            bar.setBackgroundColor(backgroundColor);
        }
        if (showIcon && iconResource != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconResource);
            // A square box: iconSize 48 gives 48 x 48 px, otherwise both sides wrap the drawable.
            int size = iconSize > 0 ? iconSize : ViewGroup.LayoutParams.WRAP_CONTENT;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMarginEnd(iconPadding);
            bar.addView(icon, lp);
        }
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setGravity(gravity);
        // Zero width with weight 1 makes the text take all the space left after the icon and
        // action, which pushes the action to the bar's end edge.
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        bar.addView(textView, textLp);
        // Must stay the same test as in show, which finds the action as the bar's last child only
        // under this condition.
        if (showAction && actionText != null) {
            TextView action = new TextView(context);
            action.setText(actionText);
            action.setTextColor(actionTextColor);
            action.setTextSize(TypedValue.COMPLEX_UNIT_SP, actionTextSize);
            action.setPadding(actionPaddingHorizontal, actionPaddingVertical, actionPaddingHorizontal, actionPaddingVertical);
            if (actionBackground != 0) {
                action.setBackgroundResource(actionBackground);
            }
            LinearLayout.LayoutParams actionLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            actionLp.setMarginStart(actionMargin);
            // Added last, which show relies on when it looks the action up by position.
            bar.addView(action, actionLp);
        }
        return bar;
    }

    /**
     * Shows the hint at the top of the activity's content and returns its bar; it is removed
     * after the duration plus the slide out.
     */
    public View show(Activity activity) {
        // The content frame takes FrameLayout params, so Gravity.TOP places the bar over the top
        // of the screen's content, drawn above the children added before it.
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final View bar = build(activity);
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // Shared by the timer, a tap on the bar and the action button; each path slides the bar up
        // by its own height and removes it when the slide ends.
        final Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                // Skips a bar that no longer has a parent, so a late call does not animate a
                // detached view.
                if (bar.getParent() == null) {
                    return;
                }
                bar.animate().translationY(-bar.getHeight()).setDuration(animationDuration)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // Removal waits for the end of the slide, so the bar stays in the
                                // layout for animationDuration after the dismiss starts.
                                content.removeView(bar);
                            }
                        });
            }
        };
        if (cancelable) {
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels the pending timed dismiss before running it now, so it does not
                    // start a second time later.
                    bar.removeCallbacks(dismiss);
                    dismiss.run();
                }
            });
        }
        if (showAction && actionText != null) {
            // The action is found by position: build adds it after the text, so it is the bar's
            // last child.
            View action = bar instanceof ViewGroup ? ((ViewGroup) bar).getChildAt(((ViewGroup) bar).getChildCount() - 1) : null;
            if (action != null) {
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null listener is allowed; the click then only dismisses.
                        if (actionListener != null) {
                            actionListener.onClick(v);
                        }
                        bar.removeCallbacks(dismiss);
                        dismiss.run();
                    }
                });
            }
        }
        // Posted so it runs after layout, when getHeight() is real; moving the bar up by its
        // height hides it above the top before it slides down to 0.
        bar.post(new Runnable() {
            @Override
            public void run() {
                bar.setTranslationY(-bar.getHeight());
                bar.animate().translationY(0).setDuration(animationDuration);
            }
        });
        // The delay includes the slide in, so the hint is fully shown for duration ms; with the
        // defaults the slide out starts 2300 ms after show.
        bar.postDelayed(dismiss, animationDuration + duration);
        return bar;
    }
}
