/*
 * Exposes the view ids of the PIN pad layout as int constants, each copied from the R.id field of
 * the same name: ten digit keys, a backspace key, an OK key and the pinText view.
 */
package app.resources2;

import com.dorravio.android.talrotia.R;

/**
 * The view ids of the PIN pad screen, by the names the authenticator code uses.
 */
public final class PadIdResources {

    /**
     * The constructor is private so the class serves only as a holder of constants.
     */
    private PadIdResources() {
    }

    /**
     * The digit keys are declared from 0 to 9 in order, with one constant per key.
     */
    public static final int numeric_keyboard_button_0 = R.id.numeric_keyboard_button_0;
    public static final int numeric_keyboard_button_1 = R.id.numeric_keyboard_button_1;
    public static final int numeric_keyboard_button_2 = R.id.numeric_keyboard_button_2;
    public static final int numeric_keyboard_button_3 = R.id.numeric_keyboard_button_3;
    public static final int numeric_keyboard_button_4 = R.id.numeric_keyboard_button_4;
    public static final int numeric_keyboard_button_5 = R.id.numeric_keyboard_button_5;
    public static final int numeric_keyboard_button_6 = R.id.numeric_keyboard_button_6;
    public static final int numeric_keyboard_button_7 = R.id.numeric_keyboard_button_7;
    public static final int numeric_keyboard_button_8 = R.id.numeric_keyboard_button_8;
    public static final int numeric_keyboard_button_9 = R.id.numeric_keyboard_button_9;
    public static final int numeric_keyboard_button_backspace = R.id.numeric_keyboard_button_backspace;
    public static final int numeric_keyboard_button_ok = R.id.numeric_keyboard_button_ok;
    public static final int pinText = R.id.pinText;
}
