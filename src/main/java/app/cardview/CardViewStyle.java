/*
 * Named int style constants; CardView is set in the static initializer, so it is not an inlined
 * compile-time constant.
 */
package app.cardview;

public final class CardViewStyle {
    public static final int Base_CardView = 2131820568;
    public static final int CardView;
    public static final int CardView_Dark = 2131820844;
    public static final int CardView_Light = 2131820845;

    static {
        CardView = 2131820843;
    }
}
