package helper;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.talrotia.library.external.utils.SettingLibHelper;

/**
 * Colours the status and navigation bars of a window (a screen or a full-screen dialog) for the app's theme:
 * black bars with light icons in the dark theme, white bars with dark icons otherwise.
 */
public final class DialogStatusBarThemer {

    private DialogStatusBarThemer() {
    }

    /** Bars of the dialog's window in the colours of the theme chosen in the settings. */
    public static void setDialogStatusBarTheme(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        boolean dark = SettingLibHelper.isDarkTheme();
        setStatusBarAndNavigationBarTheme(dialog.getWindow(), dark ? Color.BLACK : Color.WHITE, !dark);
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
