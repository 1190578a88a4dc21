/*
 * Runs the confirmation as a dialog. The answer goes back through ActivityInOutParams, and then
 * the activity finishes.
 */
package com.dorrotro.android.client.utils;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.talrotia.R;

/**
 * The yes/no confirmation of the presence authenticator: shows KEY_DIALOG_TITLE and
 * KEY_PROMPT_TEXT and answers SUCCESS when the user confirms, CANCELED otherwise.
 */
public class ConfirmationActivity extends FragmentActivity {

    /**
     * A button click and a cancel could both report; this flag lets only the first set the result.
     */
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When it returns false, no dialog is shown and no result is set from here.
        if (!ActivityInOutParams.onActivityCreateAsync(this)) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra("KEY_DIALOG_TITLE"))
                .setMessage(getIntent().getStringExtra("KEY_PROMPT_TEXT"))
                .setPositiveButton(R.string.yes, (d, w) -> finishWith(Outcome.SUCCESS))
                .setNegativeButton(R.string.no, (d, w) -> finishWith(Outcome.CANCELED))
                .setOnCancelListener(d -> finishWith(Outcome.CANCELED))
                .show();
    }

    private void finishWith(Outcome outcome) {
        if (answered) {
            return;
        }
        answered = true;
        // The result is set before finish() so it is in place when the activity closes.
        ActivityInOutParams.setResultAsync(this, outcome);
        finish();
    }
}
