/*
 * Preconfigures the inherited hint toast builder for a failure message, reading every color and
 * dimension from the given context's resources. It sets an alert-colored background, white 12-size
 * text, a failure icon and a visible action button with its own drawable. The constructor chains
 * these settings, so a caller gets a builder already set up and can still change any setting
 * before showing it.
 */
package app.hint;

import android.content.Context;
import android.content.res.Resources;

import com.mayday.readit.R;

import toast.HintToastBuilder;

public class FailedHintToast extends HintToastBuilder {
    public FailedHintToast(Context context) {
        Resources res = context.getResources();
        final int padding = res.getDimensionPixelSize(R.dimen.padding_large);
        // The padding_large value is read once and used for both the horizontal and the vertical
        // text padding.
        setBackgroundColor(res.getColor(R.color.alert))
                .setTextSize(12)
                .setTextColor(res.getColor(R.color.white))
                .setGravity(3)
                .setPaddingHorizontal(padding)
                .setPaddingVertical(padding)
                .setDuration(2000L)
                .setAnimationDuration(500L)
                .setIconResource(R.drawable.public_immersed_failed)
                .setIconPadding(res.getDimensionPixelSize(R.dimen.padding_normal))
                .setIconSize(res.getDimensionPixelSize(R.dimen.icon_small))
                .setShowIcon(true)
                .setActionTextSize(15)
                .setActionPaddingHorizontal(res.getDimensionPixelSize(R.dimen.padding_normal))
                .setActionPaddingVertical(res.getDimensionPixelSize(R.dimen.padding_small))
                .setActionBackground(R.drawable.shape_immersive_hint_action_bg)
                .setShowAction(true)
                .setActionMargin(res.getDimensionPixelSize(R.dimen.padding_small))
                .setCancelable(false);
    }
}
