package app.edit;

/**
 * What the watchlist edit screen is opened for, set by the watchlist tabs just before they open
 * it.
 */
public class WatchlistState {
    /**
     * The market of the list being edited: 0 HK, 1 A-share, 3 US.
     */
    public static int tabType = 0;
    /**
     * 2 when a watchlist is edited, 3 when a portfolio is.
     */
    public static int screenMode = 0;
    /**
     * The portfolio being edited (1 to 5 HK, 7 to 11 US).
     */
    public static int portfolioNumber = 0;
}
