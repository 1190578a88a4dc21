/*
 * Named int color constants; the two background values are set in the static initializer, so they
 * are read at run time and not inlined as compile-time constants.
 */
package app.cardview;

public final class CardViewColor {
    public static final int cardview_dark_background;
    public static final int cardview_light_background;
    public static final int cardview_shadow_end_color = 2131099725;
    public static final int cardview_shadow_start_color = 2131099726;

    static {
        cardview_dark_background = 2131099723;
        cardview_light_background = 2131099724;
    }
}
