/*
 * Decodes the transaction text, then shows it in a dialog run by the caller's activity. Each of
 * the confirm, cancel and dismiss paths reports through the callback, and a shared flag stops a
 * second report.
 */
package com.dorrotro.android.client.utils;

import android.app.AlertDialog;
import android.util.Base64;

import com.dorravio.android.talrotia.R;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Shows the transaction text (base64url "text/plain") in a dialog of the caller's activity and
 * reports SUCCESS when the user confirms, CANCELED otherwise.
 */
public class DefaultTransactionUI implements ITransactionUI {

    @Override
    public void openUIAsync(final ActivityProxy activityProxy, final String content, final String contentType,
                            final Map<String, String> params, final ICompletionCallback<Outcome> completionCallback) {
        final String text;
        try {
            // The content is base64url without padding, decoded as UTF-8; for example "aGk"
            // becomes "hi".
            text = new String(Base64.decode(content, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                    StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // Bad base64 is reported as an error with a null outcome, and no dialog is shown.
            completionCallback.onComplete(null, e);
            return;
        }
        activityProxy.executeInActivityAsync(activity -> {
            // A one-element array, because the lambdas need a changeable flag that is effectively
            // final.
            final boolean[] answered = {false};
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.nnl_transaction_title)
                    .setMessage(text)
                    .setPositiveButton(R.string.confirm, (d, w) -> {
                        answered[0] = true;
                        completionCallback.onComplete(Outcome.SUCCESS, null);
                    })
                    .setNegativeButton(R.string.cancel, (d, w) -> {
                        answered[0] = true;
                        completionCallback.onComplete(Outcome.CANCELED, null);
                    })
                    .setOnDismissListener(d -> {
                        // Android also dismisses the dialog after a button click, so without this
                        // check that dismissal would report CANCELED a second time.
                        if (!answered[0]) {
                            completionCallback.onComplete(Outcome.CANCELED, null);
                        }
                    })
                    .show();
        });
    }
}
