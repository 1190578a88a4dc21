/*
 * Reads and writes a Configuration's locales across releases. API 24 and later use the full
 * LocaleList. Older releases only have the single locale field, which is read back as a one-entry
 * list.
 */
package app.compat;

import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import androidx.core.os.LocaleListCompat;

public final class ConfigurationCompat {
    public static LocaleListCompat getLocales(
            Configuration configuration) {
        if (Build.VERSION.SDK_INT >= 24) 
            return LocaleListCompat.wrap(ConfigurationApi24.getLocales2(configuration));
        return LocaleListCompat.create(configuration.locale);
    }
    public static void setLocales(Configuration configuration,
                                  LocaleListCompat locales) {
        // Below API 24 only the first locale is stored. An empty list leaves the configuration
        // unchanged.
        if (Build.VERSION.SDK_INT >= 24) 
            ConfigurationApi24.setLocales2(configuration, locales);
        else if (!locales.isEmpty()) 
            configuration.setLocale(locales.get(0));
    }
    static class ConfigurationApi24 {
        static LocaleList getLocales2(Configuration config) {
            return config.getLocales();
        }
        static void setLocales2(Configuration config,
                                LocaleListCompat locales) {
            // The cast relies on the compat list wrapping a platform LocaleList on these releases.
            config.setLocales((LocaleList) locales.unwrap());
        }
    }
}
