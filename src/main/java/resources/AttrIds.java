/*
 * Holds integer resource identifiers for attributes, mostly font provider and font style settings.
 */
package resources;

public final class AttrIds {
    /**
     * These are compile-time constants, so code that reads them inlines the values and must be
     * recompiled if they change.
     */
    public static final int alpha = 2130968623;
    public static final int font = 2130970011;

    public static final int fontProviderAuthority = 2130970013;

    public static final int fontProviderCerts = 2130970014;

    public static final int fontProviderFallbackQuery = 2130970015;

    public static final int fontProviderFetchStrategy = 2130970016;

    public static final int fontProviderFetchTimeout = 2130970017;

    public static final int fontProviderPackage = 2130970018;

    public static final int fontProviderQuery = 2130970019;

    public static final int fontProviderSystemFontFamily = 2130970020;

    public static final int fontStyle = 2130970021;

    public static final int fontVariationSettings = 2130970022;

    public static final int fontWeight = 2130970023;
    public static final int lStar = 2130970147;
    public static final int nestedScrollViewStyle = 2130970418;

    public static final int queryPatterns = 2130970480;

    public static final int shortcutMatchRequired = 2130970546;

    public static final int ttcIndex = 2130970868;
}
