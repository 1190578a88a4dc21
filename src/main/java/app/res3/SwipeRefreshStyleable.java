/*
 * Styleable attribute table for SwipeRefreshLayout; the index constant selects its only entry.
 */
package app.res3;

public final class SwipeRefreshStyleable {
    public static final int[] SwipeRefreshLayout;
    public static final int SwipeRefreshLayout_swipeRefreshLayoutProgressSpinnerBackgroundColor = 0;

    static {
        SwipeRefreshLayout = new int[]{2130970630};
    }
}
