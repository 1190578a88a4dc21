/*
 * Static helpers that raise or dismiss the soft keyboard for one input view through the activity's
 * InputMethodManager. Both calls do nothing when the activity or the view is null.
 */
package com.qualevik.sdk.authenticator.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a passcode field.
 */
public final class Keypad {

    private Keypad() {
    }

    public static void show(Activity activity, View field) {
        if (activity == null || field == null) {
            return;
        }
        // Focus is requested first because the input method shows the keyboard only for the view
        // that currently has focus.
        field.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hide(Activity activity, View field) {
        if (activity == null || field == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
        }
    }
}
