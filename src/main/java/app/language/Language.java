/*
 * Enumerates the app's selectable languages, each pairing a locale-like label with the integer id
 * the settings store. It converts between those ids, system locales and enum values; fromLocale is
 * the fallback used whenever no explicit choice has been saved.
 */
package app.language;

import android.text.TextUtils;

import java.util.Locale;

public enum Language {
    DEFAULT("default", -1),
    CHINESE_TRADITIONAL("zh-TW", 1),
    CHINESE_SIMPLIFIED("zh-CN", 0),
    FIL("fil", 4),
    EN("en", 2),
    VI("vi", 6),
    KO("ko", 5);

    public final String label;
    /**
     * Id persisted by the settings and compared by LanguageHelper; DEFAULT's -1 means no language
     * has been chosen yet. The ids don't follow declaration order.
     */
    public final int code;

    Language(final String label, final int code) {
        this.label = label;
        this.code = code;
    }

    public static Language[] all() {
        return new Language[]{DEFAULT, CHINESE_TRADITIONAL, CHINESE_SIMPLIFIED, FIL, EN, VI, KO};
    }

    /**
     * Compares only language and country, ignoring variant and script; either argument being null
     * gives false rather than a match.
     */
    public static boolean isSameLocale(Locale left, Locale right) {
        if (left == null || right == null) {
            return false;
        }
        return TextUtils.equals(left.getLanguage(), right.getLanguage())
                && TextUtils.equals(left.getCountry(), right.getCountry());
    }

    /**
     * Linear search over the constants; an id held by none of them, such as 3, returns null, so
     * callers need a fallback.
     */
    public static Language fromCode(final int code) {
        Language[] languages = Language.values();
        if (languages != null && languages.length > 0) {
            for (Language language : languages) {
                if (language != null && language.code == code) {
                    return language;
                }
            }
        }
        return null;
    }

    /**
     * Checks in fixed order and needs an exact country match: zh_CN gives CHINESE_SIMPLIFIED, but
     * ko_KR matches none of the references (Locale.KOREAN has no country) and falls through to EN.
     * Null and unmatched locales both yield EN, never DEFAULT or null.
     */
    public static Language fromLocale(final Locale locale) {
        if (locale != null) {
            if (isSameLocale(locale, Locale.SIMPLIFIED_CHINESE)) {
                return CHINESE_SIMPLIFIED;
            } else if (isSameLocale(locale, Locale.TRADITIONAL_CHINESE)) {
                return CHINESE_TRADITIONAL;
            } else if (isSameLocale(locale, new Locale("fil", "PH"))) {
                return FIL;
            } else if (isSameLocale(locale, Locale.KOREAN)) {
                return KO;
            } else if (isSameLocale(locale, new Locale("vi", ""))) {
                return VI;
            } else {
                return EN;
            }
        }
        return EN;
    }

    public String getLabel() {
        return label;
    }

    public int getCode() {
        return code;
    }
}
