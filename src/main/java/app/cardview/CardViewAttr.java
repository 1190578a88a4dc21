/*
 * Holds named int constants for card view attributes. All except cardViewStyle are compile-time
 * constants that get inlined into callers; cardViewStyle is assigned in the static initializer, so
 * callers read it at run time.
 */
package app.cardview;

public final class CardViewAttr {
    public static final int cardBackgroundColor = 2130968758;
    public static final int cardCornerRadius = 2130968759;
    public static final int cardElevation = 2130968760;
    public static final int cardMaxElevation = 2130968762;
    public static final int cardPreventCornerOverlap = 2130968763;
    public static final int cardUseCompatPadding = 2130968764;
    public static final int cardViewStyle;
    public static final int contentPadding = 2130969792;
    public static final int contentPaddingBottom = 2130969793;
    public static final int contentPaddingLeft = 2130969795;
    public static final int contentPaddingRight = 2130969796;
    public static final int contentPaddingTop = 2130969798;

    static {
        cardViewStyle = 2130968765;
    }
}
