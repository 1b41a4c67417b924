/*
 * Android N and later implementation of LanguageHelper's two configuration hooks. Both set the
 * primary locale and a one-element locale list so the two agree, and push the change with
 * updateConfiguration. applyConfiguration always targets the application context's resources,
 * whatever context is given, while createLocalizedContext also returns a new context made by
 * createConfigurationContext from the given context's configuration.
 */
package app.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleContextWrapper extends LanguageHelper {

    @Override
    public void applyConfiguration(final Context context) {
        if (context == null) {
            return;
        }
        Locale locale = getLocale();
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        ConfigCompat.ensureInitialized();
        configuration.setLocales(LocaleListHelper.create(new Locale[]{locale}));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    public Context wrapContext(final Context context) {
        return createLocalizedContext(context);
    }

    public final Context createLocalizedContext(final Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = getLocale();
        configuration.setLocale(locale);
        ConfigCompat.ensureInitialized();
        configuration.setLocales(LocaleListHelper.create(new Locale[]{locale}));
        // The application resources are updated as a side effect so app-level lookups agree with
        // the returned context; a null application context skips that step.
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            Resources appResources = appContext.getResources();
            Configuration appConfiguration = appResources.getConfiguration();
            appConfiguration.setLocale(locale);
            ConfigCompat.ensureInitialized();
            appConfiguration.setLocales(LocaleListHelper.create(new Locale[]{locale}));
            appResources.updateConfiguration(appConfiguration, appResources.getDisplayMetrics());
        }
        return context.createConfigurationContext(configuration);
    }
}
