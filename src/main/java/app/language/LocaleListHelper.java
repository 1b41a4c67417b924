/*
 * Builds a LocaleList, an API 24 type, from the given locales.
 */
package app.language;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleListHelper {

    public static LocaleList create(Locale[] locales) {
        return new LocaleList(locales);
    }
}
