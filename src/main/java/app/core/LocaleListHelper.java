/*
 * Wraps a Locale array in an Android LocaleList, a class that needs API 24.
 */
package app.core;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListHelper {
    public static LocaleList toLocaleList(Locale[] locales) {
        return new LocaleList(locales);
    }
}
