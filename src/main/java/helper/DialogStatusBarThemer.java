package helper;

import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Colours the status and navigation bars of a window for the screen's theme (the chart screen: black bars with
 * light icons in the dark theme, white bars with dark icons otherwise). Dialogs take their bar colours from
 * {@link app.core.StatusBarUtil#setDialogColor}.
 */
public final class DialogStatusBarThemer {

    private DialogStatusBarThemer() {
    }

    /**
     * @param color      colour of both bars
     * @param lightBars  true for a light bar colour: the bar icons are drawn dark
     */
    public static void setStatusBarAndNavigationBarTheme(Window window, int color, boolean lightBars) {
        if (window == null) {
            return;
        }
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(lightBars);
        controller.setAppearanceLightNavigationBars(lightBars);
    }
}
