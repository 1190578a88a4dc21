/*
 * An EditText whose getAutofillType reports AUTOFILL_TYPE_NONE, so the Android autofill framework
 * does not fill it or offer to save what is typed.
 */
package com.dorrotro.android.client.appsdk.adaptive.authenticate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextNoAutoFill extends AppCompatEditText {
    public EditTextNoAutoFill(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getAutofillType() {
        return View.AUTOFILL_TYPE_NONE;
    }
}
