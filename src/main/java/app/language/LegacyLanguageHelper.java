package app.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language helper before API 24: a configuration holds a single locale, set in place on the
 * resources; the wrapped context is the one given.
 */
public class LegacyLanguageHelper extends LanguageHelper {

    @Override
    public void applyConfiguration(final Context context) {
        // A null context is ignored.
        if (context == null) {
            return;
        }
        // The application's resources are changed in place, so later lookups through them use the
        // new locale.
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = getLocale();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    public Context wrapContext(final Context context) {
        Locale locale = getLocale();
        // The given context's own resources are changed and that same context is returned; nothing
        // is wrapped below API 24.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
