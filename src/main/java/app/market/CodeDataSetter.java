package app.market;

/**
 * The market quote lists' shared state. viewMode is the list's display: 0 list, 1 graph (the index of
 * MarketIndexFragment's view-mode icons); the settings keep it as "marketViewMode".
 */
public final class CodeDataSetter {

    public static int viewMode;

    private CodeDataSetter() {
    }
}
