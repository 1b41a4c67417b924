/*
 * Preconfigures the inherited hint toast builder for warnings with the alert background, white
 * 12-size text and a visible action button, but no icon. Unlike the success and failure builders,
 * it passes gravity 17 instead of 3.
 */
package app.hint;

import android.content.Context;
import android.content.res.Resources;

import com.mayday.readit.R;

import toast.HintToastBuilder;

public class WarningHintToast extends HintToastBuilder {
    public WarningHintToast(Context context) {
        Resources res = context.getResources();
        final int padding = res.getDimensionPixelSize(R.dimen.padding_large);
        // Padding, duration, animation and action settings match the other hint builders, so only
        // the background, gravity and lack of an icon set this one apart.
        setBackgroundColor(res.getColor(R.color.alert))
                .setTextSize(12)
                .setTextColor(res.getColor(R.color.white))
                .setGravity(17)
                .setPaddingHorizontal(padding)
                .setPaddingVertical(padding)
                .setDuration(2000L)
                .setAnimationDuration(500L)
                .setActionTextSize(15)
                .setActionPaddingHorizontal(res.getDimensionPixelSize(R.dimen.padding_normal))
                .setActionPaddingVertical(res.getDimensionPixelSize(R.dimen.padding_small))
                .setActionBackground(R.drawable.shape_immersive_hint_action_bg)
                .setShowAction(true)
                .setActionMargin(res.getDimensionPixelSize(R.dimen.padding_small))
                .setCancelable(false);
    }
}
