/*
 * Preconfigures the inherited hint toast builder for a success message: green background, white
 * 12-size text, a success icon sized and padded from dimension resources, and a visible action
 * button on its own drawable. Apart from the background color and the icon, it sets the same
 * values as the failure builder, so keeping the two aligned means editing both.
 */
package app.hint;

import android.content.Context;
import android.content.res.Resources;

import com.mayday.readit.R;

import toast.HintToastBuilder;

public class SucceedHintToast extends HintToastBuilder {
    public SucceedHintToast(Context context) {
        Resources res = context.getResources();
        // Used for both the horizontal and the vertical text padding.
        final int padding = res.getDimensionPixelSize(R.dimen.padding_large);
        setBackgroundColor(res.getColor(R.color.green))
                .setTextSize(12)
                .setTextColor(res.getColor(R.color.white))
                .setGravity(3)
                .setPaddingHorizontal(padding)
                .setPaddingVertical(padding)
                .setDuration(2000L)
                .setAnimationDuration(500L)
                .setIconResource(R.drawable.public_immersed_succeed)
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
