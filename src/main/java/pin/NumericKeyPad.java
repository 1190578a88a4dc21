/*
 * Wires the twelve numeric pad buttons to a single PinPad click listener and maps a clicked id
 * back to its position. Digits 0 to 9 sit at positions 0 to 9, backspace at 10 and ok at 11, so
 * value returns the digit itself for digit keys.
 */
package pin;

import android.app.Activity;

import app.resources2.PadIdResources;

import com.dorrotro.android.client.asm.authui.pin.pinpad.PinPad;

public class NumericKeyPad {
    public static final Integer[] keyIds = {
            PadIdResources.numeric_keyboard_button_0,
            PadIdResources.numeric_keyboard_button_1,
            PadIdResources.numeric_keyboard_button_2,
            PadIdResources.numeric_keyboard_button_3,
            PadIdResources.numeric_keyboard_button_4,
            PadIdResources.numeric_keyboard_button_5,
            PadIdResources.numeric_keyboard_button_6,
            PadIdResources.numeric_keyboard_button_7,
            PadIdResources.numeric_keyboard_button_8,
            PadIdResources.numeric_keyboard_button_9,
            PadIdResources.numeric_keyboard_button_backspace,
            PadIdResources.numeric_keyboard_button_ok,
    };

    public static void setPinPad(Activity activity, PinPad pinPad) {
        for (int keyId : keyIds) {
            // findViewById returns null when the layout lacks an id, so every pad button must be
            // present or setting the listener throws.
            activity.findViewById(keyId).setOnClickListener(pinPad);
        }
    }

    // Returns the position of the key id in keyIds, or -1 if it is not a pad key
    public static int value(int keyId) {
        for (int i = 0; i < keyIds.length; ++i) {
            // keyIds[i] is unboxed against the int argument, so this compares values rather than
            // Integer references.
            if (keyIds[i] == keyId) {
                return i;
            }
        }

        return -1;
    }


}
