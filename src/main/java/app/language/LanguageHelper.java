/*
 * Holds the process-wide language choice and derives everything that depends on it: the locale
 * pushed into Android resources, two-letter server codes, per-language cache and database names,
 * resource ids and Chinese script conversion. The shared volatile language field is filled lazily
 * by getCurrentLanguage from the saved settings id, falling back to the normalized system locale,
 * and the getters go through that method. setLanguage persists a new choice first, then updates
 * the field, reapplies the configuration through the subclass's applyConfiguration and tells the
 * bookshelf and storage paths to reload.
 */
package app.language;

import android.content.Context;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;

import com.mayday.readit.R;

import app.db.BookShelfManager;
import app.user.AccountApi;
import app.util.StoragePaths;
import app.util.ToastUtils;
import app.config.AppConfig;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class LanguageHelper {

    /**
     * Codes exactly as getLanguageCode returns them and languageFromCode accepts them;
     * isSupportedCode checks membership case-sensitively, so "CN" is not supported.
     */
    public static final String[] supportedCodes = new String[]{"cn", "tw", "ph", "en", "vn", "kr"};
    /**
     * Used with matches(), so the whole string must be tw or cn in any case; "TWN" does not match.
     */
    public static final Pattern traditionalPattern = Pattern.compile("tw|cn", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 captures the quoted attributes and group 2 the link text of a [link
     * attributes="..."]...[/link] tag; both groups are reluctant, so two tags on one line match
     * separately.
     */
    public static final Pattern linkPattern = Pattern.compile("\\[link attributes=\"(.+?)\"](.+?)\\[/link]");
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed helper.
     */
    public static volatile LanguageHelper instance;
    /**
     * Null or DEFAULT means not yet resolved; getCurrentLanguage replaces either before returning.
     */
    public volatile Language language;

    /**
     * The subclass is fixed on the first call: LocaleContextWrapper on Android N and later,
     * LegacyLanguageHelper below that.
     */
    public static LanguageHelper getInstance() {
        if (instance == null) {
            synchronized (LanguageHelper.class) {
                if (instance == null) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        instance = new LocaleContextWrapper();
                    } else {
                        instance = new LegacyLanguageHelper();
                    }
                }
            }
        }
        return instance;
    }

    public abstract void applyConfiguration(final Context context);

    public abstract Context wrapContext(final Context context);

    /**
     * Does nothing for a null context, an empty code or a code equal to the current one ignoring
     * case. Otherwise the code goes through languageFromCode, which is case-sensitive: with
     * English current, "ph" switches to FIL but "PH" resolves to EN.
     */
    public void applyLanguageCode(final Context context, final String languageCode) {
        if (context == null || TextUtils.isEmpty(languageCode)) {
            return;
        }
        if (getLanguageCode().equalsIgnoreCase(languageCode)) {
            return;
        }
        final Language target = languageFromCode(languageCode);
        setLanguage(context, target);
    }

    /**
     * Reapplies the current locale to the context and its application context; a null context is
     * ignored.
     */
    public boolean refreshLocale(final Context context) {
        if (context == null) {
            return false;
        }
        updateContextLocale(context);
        return false;
    }

    public final void updateContextLocale(Context context) {
        applyConfiguration(context);
        Context appContext = context.getApplicationContext();
        // The application context is configured again only when it is a different object from the
        // one just updated, avoiding a second identical update.
        if (appContext != context) {
            applyConfiguration(appContext);
        }
    }

    /**
     * Only traditional Chinese converts; every other language, and null or empty text, gets the
     * input back unchanged.
     */
    public final String convertText(final String text) {
        if (!isTraditionalChinese() || TextUtils.isEmpty(text)) {
            return text;
        }
        return TextConverter.getInstance().toTraditional(text, getCurrentLanguage());
    }

    public void initLanguage(final Context context) {
        final int captured = getSavedLanguageId();
        // Saved id -1 means no choice yet: the language is picked (EN if the config forces
        // English, else from the system locale) and saved, so later launches take the else branch.
        if (captured == Language.DEFAULT.getCode()) {
            if (AppConfig.getOptions().isEnglishDefault()) {
                language = Language.EN;
            } else {
                language = Language.fromLocale(getSystemLocale());
            }
            AppConfig.getSettings().saveLanguage(language);
            updateContextLocale(context);
        } else {
            // The field may still be unresolved here; getLocale, called during applyConfiguration,
            // resolves it from the saved id.
            updateContextLocale(context);
        }
    }

    /**
     * Compares against the saved id, not the field, and returns false when nothing changes. Saving
     * comes before the field update and updateContextLocale so the locale applied is the new one;
     * bookshelf and storage paths reload afterwards because cache and database names depend on the
     * language suffix.
     */
    public boolean setLanguage(final Context context, final Language newLanguage) {
        if (context == null || newLanguage == null) {
            return false;
        }
        int captured = getSavedLanguageId();
        if (captured == newLanguage.getCode()) {
            return false;
        }
        // isChinese still sees the old language here, so the server update runs only when leaving
        // a Chinese variant: CHINESE_SIMPLIFIED to CHINESE_TRADITIONAL sends "tw", while EN to
        // CHINESE_TRADITIONAL sends nothing.
        if (isChinese()) {
            downloadConverterData(context, newLanguage);
        }
        AppConfig.getSettings().saveLanguage(newLanguage);
        language = newLanguage;
        updateContextLocale(context);
        BookShelfManager.getInstance().onLanguageChanged();
        StoragePaths.initDirectories(context);
        return true;
    }

    /**
     * Acts only for the two Chinese targets, sending "cn" or "tw" through
     * AccountApi.updateLanguage; success needs no action and a failure shows its reason as a
     * toast.
     */
    public void downloadConverterData(final Context context, final Language newLanguage) {
        if (newLanguage.getCode() == Language.CHINESE_SIMPLIFIED.getCode()
                || newLanguage.getCode() == Language.CHINESE_TRADITIONAL.getCode()) {
            final String language = newLanguage.getCode() == Language.CHINESE_SIMPLIFIED.getCode() ? "cn" : "tw";
            new AccountApi().updateLanguage(context, language, new AccountApi.LanguageUpdateListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int code, String reason) {
                    ToastUtils.showText(reason);
                }
            });
        }
    }

    /**
     * Unlike convertText, every non-traditional language, English included, runs through
     * toSimplified, which picks its conversion from the language passed.
     */
    public final String localizeText(final String text) {
        String result = text;
        if (!TextUtils.isEmpty(result)) {
            if (isTraditionalChinese()) {
                result = TextConverter.getInstance().toTraditional(result, getCurrentLanguage());
            } else {
                result = TextConverter.getInstance().toSimplified(result, getCurrentLanguage());
            }
        }
        return result;
    }

    /**
     * FIL and EN share the default app_name string.
     */
    public int getAppNameResId() {
        Language currentLanguage = getCurrentLanguage();
        if (currentLanguage == Language.CHINESE_TRADITIONAL) {
            return R.string.app_name_tw;
        } else if (currentLanguage == Language.CHINESE_SIMPLIFIED) {
            return R.string.app_name_cn;
        } else if (currentLanguage == Language.VI) {
            return R.string.app_name_vi;
        } else if (currentLanguage == Language.KO) {
            return R.string.app_name_ko;
        }
        return R.string.app_name;
    }

    /**
     * Names carry the suffix so each language family keeps separate caches: KO gives
     * book_cache_ko, EN gives plain book_cache, and both Chinese variants share book_cache_zh.
     */
    public final String getBookCacheName() {
        return "book_cache" + getLanguageSuffix();
    }

    public final String getPreloadCacheName() {
        return "book_preload_cache" + getLanguageSuffix();
    }

    public final String getLanguageSuffix() {
        Language currentLanguage = getCurrentLanguage();
        if (currentLanguage == Language.CHINESE_TRADITIONAL || currentLanguage == Language.CHINESE_SIMPLIFIED) {
            return "_zh";
        } else if (currentLanguage == Language.FIL) {
            return "_fil";
        } else if (currentLanguage == Language.VI) {
            return "_vi";
        } else if (currentLanguage == Language.KO) {
            return "_ko";
        }
        return "";
    }

    /**
     * These are country-style codes that differ from the locale languages: VI gives vn, KO gives
     * kr, FIL gives ph.
     */
    public String getLanguageCode() {
        Language language = getCurrentLanguage();
        switch (language) {
            case CHINESE_SIMPLIFIED:
                return "cn";
            case CHINESE_TRADITIONAL:
                return "tw";
            case FIL:
                return "ph";
            case VI:
                return "vn";
            case KO:
                return "kr";
            case EN:
            default:
                return "en";
        }
    }

    /**
     * This is the locale that applyConfiguration and createLocalizedContext install; VI gets an
     * empty country and FIL the PH country.
     */
    public Locale getLocale() {
        Language currentLanguage = getCurrentLanguage();
        if (currentLanguage == Language.DEFAULT) {
            currentLanguage = Language.fromLocale(getSystemLocale());
        }
        switch (currentLanguage) {
            case CHINESE_SIMPLIFIED:
                return Locale.SIMPLIFIED_CHINESE;
            case CHINESE_TRADITIONAL:
                return Locale.TRADITIONAL_CHINESE;
            case FIL:
                return new Locale("fil", "PH");
            case VI:
                return new Locale("vi", "");
            case KO:
                return Locale.KOREAN;
            case EN:
            default:
                return Locale.ENGLISH;
        }
    }

    /**
     * Lazy resolution under the instance lock: the saved id is mapped first, and an unknown id
     * (fromCode returns null) or DEFAULT falls back to the system locale, so this path ends with a
     * concrete language.
     */
    public Language getCurrentLanguage() {
        if (language == null || language == Language.DEFAULT) {
            synchronized (this) {
                int captured = getSavedLanguageId();
                language = Language.fromCode(captured);
                if (language == null || language == Language.DEFAULT) {
                    language = Language.fromLocale(getSystemLocale());
                }
            }
        }
        return language;
    }

    public final String getDatabaseName() {
        return "app" + getLanguageSuffix() + ".db";
    }

    /**
     * Returns three values per language; the third is a font resource id only for languages other
     * than the Chinese variants, VI and KO, and 0 for those, while the second is 60 for all.
     */
    public int[] getTextMetrics() {
        int[] result = new int[3];
        Language language = getCurrentLanguage();
        if (language == Language.CHINESE_TRADITIONAL) {
            result[0] = 84;
            result[1] = 60;
            result[2] = 0;
        } else if (language == Language.CHINESE_SIMPLIFIED) {
            result[0] = 84;
            result[1] = 60;
            result[2] = 0;
        } else if (language == Language.VI) {
            result[0] = 170;
            result[1] = 60;
            result[2] = 0;
        } else if (language == Language.KO) {
            result[0] = 126;
            result[1] = 60;
            result[2] = 0;
        } else {
            result[0] = 287;
            result[1] = 60;
            result[2] = R.font.merriweather_light_7;
        }
        return result;
    }

    public final String getFirstChapterCacheName() {
        return "book_first_chapter" + getLanguageSuffix();
    }

    /**
     * Exact lowercase matching; any other string, including an uppercase code, yields EN, and a
     * null code throws NullPointerException from the string switch.
     */
    public Language languageFromCode(final String code) {
        switch (code) {
            case "cn":
                return Language.CHINESE_SIMPLIFIED;
            case "tw":
                return Language.CHINESE_TRADITIONAL;
            case "ph":
                return Language.FIL;
            case "vn":
                return Language.VI;
            case "kr":
                return Language.KO;
            case "en":
            default:
                return Language.EN;
        }
    }

    /**
     * This numbering is separate from Language.code: CHINESE_SIMPLIFIED has code 0 but index 2,
     * and EN, with code 2, gets index 3.
     */
    public int getLanguageIndex() {
        Language currentLanguage = getCurrentLanguage();
        if (currentLanguage == Language.CHINESE_TRADITIONAL || currentLanguage == Language.CHINESE_SIMPLIFIED) {
            return 2;
        } else if (currentLanguage == Language.FIL) {
            return 4;
        } else if (currentLanguage == Language.KO) {
            return 5;
        } else if (currentLanguage == Language.VI) {
            return 6;
        }
        return 3;
    }

    public final int getSavedLanguageId() {
        return AppConfig.getSettings().getLanguageId();
    }

    public Language detectLanguage() {
        return Language.fromLocale(getSystemLocale());
    }

    public Language getFallbackLanguage() {
        return Language.fromLocale(getSystemLocale());
    }

    /**
     * Reads the first system locale on Android N and later, where any exception just leaves no
     * locale, and the JVM default below N. Only the country decides the result: HK, TW and MO map
     * to traditional Chinese, PH, KR and VN to the locales fromLocale recognises, and anything
     * else, or no locale, to ENGLISH.
     */
    public final synchronized Locale getSystemLocale() {
        Locale systemLocale = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            try {
                LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
                if (locales != null && !locales.isEmpty()) {
                    systemLocale = locales.get(0);
                }
            } catch (Exception e) {
            }
        } else {
            systemLocale = Locale.getDefault();
        }
        if (systemLocale == null) {
            return Locale.ENGLISH;
        } else {
            String country = systemLocale.getCountry();
            if ("HK".equalsIgnoreCase(country) || "TW".equalsIgnoreCase(country) || "MO".equalsIgnoreCase(country)) {
                return Locale.TRADITIONAL_CHINESE;
            } else if ("PH".equalsIgnoreCase(country)) {
                return new Locale("fil", "PH");
            } else if ("KR".equalsIgnoreCase(country)) {
                return Locale.KOREAN;
            } else if ("VN".equalsIgnoreCase(country)) {
                // Locale lowercases the language, so this equals the vi locale that fromLocale
                // checks for.
                return new Locale("VI", "");
            } else {
                return Locale.ENGLISH;
            }
        }
    }

    /**
     * Coarser than getLocale: FIL, VI and KO all come back as ENGLISH.
     */
    public Locale getBasicLocale() {
        Language currentLanguage = getCurrentLanguage();
        if (currentLanguage == Language.DEFAULT) {
            currentLanguage = Language.fromLocale(getSystemLocale());
        }
        switch (currentLanguage) {
            case CHINESE_SIMPLIFIED:
                return Locale.SIMPLIFIED_CHINESE;
            case CHINESE_TRADITIONAL:
                return Locale.TRADITIONAL_CHINESE;
            case EN:
            default:
                return Locale.ENGLISH;
        }
    }

    /**
     * Only URLs containing -en.html change, and replace rewrites every occurrence: with VI,
     * help-en.html becomes help-vn.html, and both Chinese variants get -tw.html. A null url
     * throws.
     */
    public String localizeUrl(final String url) {
        String result = url;
        if (result.contains("-en.html")) {
            if (TextUtils.equals("google.reelnow", "google.readit")) {
                Language currentLanguage = getCurrentLanguage();
                if (currentLanguage == Language.CHINESE_TRADITIONAL || currentLanguage == Language.CHINESE_SIMPLIFIED) {
                    result = result.replace("-en.html", "-tw.html");
                }
            } else {
                Language currentLanguage = getCurrentLanguage();
                if (currentLanguage == Language.CHINESE_TRADITIONAL || currentLanguage == Language.CHINESE_SIMPLIFIED) {
                    result = result.replace("-en.html", "-tw.html");
                } else if (currentLanguage == Language.FIL) {
                    result = result.replace("-en.html", "-ph.html");
                } else if (currentLanguage == Language.VI) {
                    result = result.replace("-en.html", "-vn.html");
                } else if (currentLanguage == Language.KO) {
                    result = result.replace("-en.html", "-kr.html");
                }
            }
        }
        return result;
    }

    public boolean isChinese() {
        Language currentLanguage = getCurrentLanguage();
        return currentLanguage == Language.CHINESE_SIMPLIFIED || currentLanguage == Language.CHINESE_TRADITIONAL;
    }

    public boolean isTraditionalChinese() {
        return getCurrentLanguage() == Language.CHINESE_TRADITIONAL;
    }

    public boolean isVietnamese() {
        return getCurrentLanguage() == Language.VI;
    }

    public boolean isSupportedCode(final String code) {
        return Arrays.asList(supportedCodes).contains(code);
    }

    /**
     * True when the codes match ignoring case, or when both are cn or tw in any case: current cn
     * against TW is true, cn against ph is false.
     */
    public boolean isSameChineseVariant(final String code) {
        String languageCode = getLanguageCode();
        boolean isSame = languageCode.equalsIgnoreCase(code);
        if (!isSame) {
            isSame = traditionalPattern.matcher(languageCode).matches() && traditionalPattern.matcher(code).matches();
        }
        return isSame;
    }
}
