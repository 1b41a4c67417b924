/*
 * Preconfigures the inherited hint toast builder with a drawable background instead of a solid
 * color, white text and white action text, and a visible action button. It sets no icon at all.
 * Colors and dimensions come from the context's resources when the constructor runs.
 */
package app.hint;

import android.content.Context;
import android.content.res.Resources;

import com.mayday.readit.R;

import toast.HintToastBuilder;

public class HintBackgroundToast extends HintToastBuilder {
    public HintBackgroundToast(Context context) {
        Resources res = context.getResources();
        int padding = res.getDimensionPixelSize(R.dimen.padding_large);
        int white = res.getColor(R.color.white);
        // The same drawable is used for both the toast background and the action background, and
        // one white value colors both texts.
        setBackgroundResource(R.drawable.shape_immersive_hint_bg)
                .setTextSize(12)
                .setTextColor(white)
                .setGravity(3)
                .setPaddingHorizontal(padding)
                .setPaddingVertical(padding)
                .setDuration(2000L)
                .setAnimationDuration(500L)
                .setActionTextColor(white)
                .setActionTextSize(15)
                .setActionPaddingHorizontal(res.getDimensionPixelSize(R.dimen.padding_normal))
                .setActionPaddingVertical(res.getDimensionPixelSize(R.dimen.padding_small))
                .setActionBackground(R.drawable.shape_immersive_hint_bg)
                .setActionMargin(res.getDimensionPixelSize(R.dimen.padding_small))
                .setCancelable(false)
                .setShowAction(true);
    }
}
