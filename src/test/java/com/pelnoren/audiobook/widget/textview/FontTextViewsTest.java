/*
 * Checks that each font text view takes its typeface from the fontThickness attribute and that
 * BaseTextView sizes its compound drawables. Both tests build views on a context themed with the
 * app theme, so attributes resolve as they do in the app. The font helper loads a font resource
 * through ResourcesCompat. The tests compare typefaces by identity, so they rely on
 * ResourcesCompat handing back the same Typeface instance for repeated loads of one font id.
 */
package com.pelnoren.audiobook.widget.textview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import androidx.core.content.res.ResourcesCompat;
import com.mayday.readit.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontTextViewsTest {
    /**
     * The theme wrapper is needed because the custom attributes and fonts resolve against the app
     * theme, not the bare application context.
     */
    private final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Readit);

    private Typeface font(int id) {
        return ResourcesCompat.getFont(ctx, id);
    }

    /**
     * Builds a one-attribute set, as inflation from XML would pass it, so a constructor can be
     * tested without a layout file.
     */
    private AttributeSet thickness(String value) {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.fontThickness, value).build();
    }

    @Test
    public void textViewsTakeTheirFontAndItsWeightFromTheAttribute() {
        // This guards the rest: if both weights loaded the same typeface, the assertSame checks
        // below could not tell bold from regular.
        assertNotSame(font(R.font.kelson_sans_regular), font(R.font.kelson_sans_bold));
        assertSame(font(R.font.kelson_sans_bold), new TextViewKelson(ctx, thickness("bold")).getTypeface());
        // Only some values pick the bold face: the test expects "semibold" to fall back to
        // regular, just like a view with no attribute at all.
        assertSame(font(R.font.kelson_sans_regular), new TextViewKelson(ctx, thickness("semibold")).getTypeface());
        assertSame(font(R.font.kelson_sans_regular), new TextViewKelson(ctx).getTypeface());
        assertSame(font(R.font.kelson_sans_bold), new EdittextKelson(ctx, thickness("bold")).getTypeface());
        assertSame(font(R.font.harmonyos_sans_bold), new TextViewHarmonyOSSans(ctx, thickness("bold")).getTypeface());
        // For the HarmonyOS view, "regular" is expected to map to the medium face, not a regular
        // one.
        assertSame(font(R.font.harmonyos_sans_medium), new TextViewHarmonyOSSans(ctx, thickness("regular")).getTypeface());
        assertSame(font(R.font.lobster_1_4_1), new TextViewLobster(ctx, null).getTypeface());
        assertSame(font(R.font.sf_pro_rounded_medium), new CheckBoxSfProMedium(ctx, null).getTypeface());
    }

    @Test
    public void baseTextViewSizesOnlyCompoundDrawablesWithBothSizes() {
        // The left drawable gets both a width and a height, and the right drawable gets only a
        // width, so the two cases are told apart.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.drawableLeft, "@drawable/sign_icn_tick")
                .addAttribute(android.R.attr.drawableRight, "@drawable/sign_icn_tick")
                .addAttribute(R.attr.drawableLeftWidth, "10px").addAttribute(R.attr.drawableLeftHeight, "12px")
                .addAttribute(R.attr.drawableRightWidth, "10px").build();
        BaseTextView text = new BaseTextView(ctx, attrs);
        Drawable[] drawables = text.getCompoundDrawables();
        assertEquals(new Rect(0, 0, 10, 12), drawables[0].getBounds());
        // Index 2 of getCompoundDrawables is the right drawable, because the array order is left,
        // top, right, bottom.
        assertEquals(new Rect(0, 0, 48, 48), drawables[2].getBounds()); // only a width: its own size stays
    }
}
