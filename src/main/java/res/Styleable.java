package res;

import com.mayday.readit.R;

/**
 * The app's styleable attribute arrays (declared in res/values/ui_attrs.xml).
 */
public final class Styleable {
    /** drawableBottomHeight, drawableBottomWidth, drawableLeftHeight, drawableLeftWidth, drawableRightHeight, drawableRightWidth, drawableTopHeight, drawableTopWidth */
    public static final int[] BASE_TEXT_VIEW = R.styleable.BaseTextView;
}
