/*
 * Produces a Context whose resources follow a chosen Locale. On API 24 and above, wrap builds a
 * configuration context whose configuration has that locale as its only entry, and it also sets
 * the process-wide default LocaleList to that one locale. wrap then puts the result in this
 * ContextThemeWrapper and stores the wrapper's resources in CommonUtils.resources, so shared code
 * reads localized strings. Below API 24 the base context is wrapped unchanged.
 */
package app.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.view.ContextThemeWrapper;

import com.talrotia.library.android.util.CommonUtils;

import java.util.Locale;

public class LocaleContextWrapper extends ContextThemeWrapper {

    public LocaleContextWrapper(final Context base) {
        super();
        attachBaseContext(base);
    }

    private static Context createLocalizedContext(final Context context, final Locale locale) {
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            Placeholder.noOp();
            final LocaleList localeList = LocaleListHelper.toLocaleList(new Locale[]{locale});
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            return context.createConfigurationContext(config);
        } else {
            config.setLocale(locale);
            return context.createConfigurationContext(config);
        }
    }


    public static ContextWrapper wrap(final Context base, final Locale locale) {
        Context wrappedContext = base;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            wrappedContext = createLocalizedContext(base, locale);
        }
        ContextWrapper wrapper = new LocaleContextWrapper(wrappedContext);
        CommonUtils.resources = wrapper.getResources();
        return wrapper;
    }

    @Override
    public Object getSystemService(final String name) {
        return super.getSystemService(name);
    }


    @Override
    public Resources.Theme getTheme() {
        // The theme comes from the wrapped base context instead of one built by this wrapper, so
        // callers keep the base context's theme.
        return getBaseContext().getTheme();
    }
}
