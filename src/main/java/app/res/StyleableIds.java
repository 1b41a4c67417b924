package app.res;

import com.mayday.readit.R;

/**
 * The app's styleable attribute arrays (declared in res/values/ui_attrs.xml).
 */
public final class StyleableIds {
    /** aspectHeightRatio */
    public static final int[] AutoAdaptHeightFrameLayout = R.styleable.AutoAdaptHeightFrameLayout;
    /** aspectHeightRatio */
    public static final int[] AutoAdaptHeightImageView = R.styleable.AutoAdaptHeightImageView;
    /** fontThickness */
    public static final int[] TextviewFontThickness = R.styleable.TextviewFontThickness;
    /** lineColor of MyElideTextView */
    public static final int[] attrIds126 = R.styleable.MyElideTextView;
    /** background and the dot attributes of BannerView (res/values/home_attrs.xml) */
    public static final int[] attrIds26 = R.styleable.BannerView;
}
