package app.market;

/**
 * The A-share lists' display settings. viewMode is the A-share list's display (0 list, 1 graph), kept by
 * the settings as "ashareViewMode".
 */
public final class AshareViewSettings {

    public static int viewMode;

    private AshareViewSettings() {
    }
}
