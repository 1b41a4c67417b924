/*
 * Lists the reading themes, each pairing a numeric themeId and a string key with a background
 * resource and a font color resource. isImageBackground is true exactly for the entries whose
 * background is a drawable rather than a color. fromId turns a stored ID back into a theme, and
 * listSelectable filters the entries by their background resource.
 */
package app.theme;

import com.mayday.readit.R;

import java.util.ArrayList;

public enum ReadTheme {
    LIGHT_THEME_1(1, R.color.en_read_bg_1, R.color.en_read_font_1, false, "1"),
    LIGHT_THEME_2(2, R.drawable.public_img_bg_paper, R.color.en_read_font_2, true, "2"),
    LIGHT_THEME_3(3, R.color.en_read_bg_3, R.color.en_read_font_3, false, "3"),
    LIGHT_THEME_4(4, R.drawable.public_img_bg_pink, R.color.en_read_font_4, true, "4"),
    LIGHT_THEME_5(5, R.drawable.public_img_bg_texture, R.color.en_read_font_5, true, "5"),
    LIGHT_THEME_6(6, R.drawable.public_img_bg_gradient, R.color.en_read_font_6, true, "6"),
    DARK_THEME(100001, R.color.en_read_bg_dark, R.color.en_read_font_dark, false, "7");
    
    public int themeId;
    public int backgroundRes;
    public int fontColorRes;
    public boolean isImageBackground;
    public String key;

    private ReadTheme(int themeId, int backgroundRes, int fontColorRes, boolean isImageBackground, String key) {
        this.themeId = themeId;
        this.backgroundRes = backgroundRes;
        this.fontColorRes = fontColorRes;
        this.isImageBackground = isImageBackground;
        this.key = key;
    }

    public static ReadTheme[] allThemes() {
        // Returns a new array on each call, in the same order as values().
        return new ReadTheme[]{LIGHT_THEME_1, LIGHT_THEME_2, LIGHT_THEME_3, LIGHT_THEME_4, LIGHT_THEME_5, LIGHT_THEME_6, DARK_THEME};
    }

    public static ReadTheme fromId(int id) {
        if (id == 2) {
            return LIGHT_THEME_2;
        }
        if (id == 3) {
            return LIGHT_THEME_3;
        }
        if (id == 4) {
            return LIGHT_THEME_4;
        }
        if (id == 5) {
            return LIGHT_THEME_5;
        }
        if (id == 6) {
            return LIGHT_THEME_6;
        }
        // Any ID not matched above falls back to LIGHT_THEME_1, including 1, 0 or an unknown value
        // such as 7. Only 100001 yields DARK_THEME.
        if (id != 100001) {
            return LIGHT_THEME_1;
        }
        return DARK_THEME;
    }

    public static ArrayList listSelectable() {
        ArrayList arrayList = new ArrayList();
        for (ReadTheme readTheme : values()) {
            // Keeps entries whose backgroundRes is positive, in declaration order.
            if (readTheme.backgroundRes > 0) {
                arrayList.add(readTheme);
            }
        }
        return arrayList;
    }
}
