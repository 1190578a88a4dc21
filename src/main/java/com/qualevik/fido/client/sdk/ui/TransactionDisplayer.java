/*
 * Checks that the activity can still host a dialog, then builds and shows a confirmation dialog on
 * the UI thread. The transaction content is base64url-decoded and shown as a PNG image or as UTF-8
 * text. The user's button choice goes to the callback, either as completion with the same
 * transaction or as a failure message.
 */
package com.qualevik.fido.client.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.qualevik.fido.client.sdk.core.IDisplayTransactionCallback;
import com.qualevik.fidosdklib.R;
import com.qualevik.fido.client.sdk.model.Transaction;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;

import java.nio.charset.StandardCharsets;

/**
 * Shows a transaction for the user to confirm (text, or a PNG image) over the given activity and
 * reports the answer. The request code identifies the display to the activity that owns it.
 */
public class TransactionDisplayer {

    private final Activity activity;
    /**
     * Only stored and returned; the display never uses it itself.
     */
    private final int requestCode;

    public TransactionDisplayer(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void displayTransaction(final Transaction transaction, final IDisplayTransactionCallback callback) {
        // A null or finishing activity fails at once through the callback, on the calling thread,
        // and no dialog is built.
        if (activity == null || activity.isFinishing()) {
            callback.onDisplayTransactionFailed("No activity to display the transaction");
            return;
        }
        // The dialog is built and shown on the UI thread, so this method returns before the user
        // has answered.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so back or an outside touch cannot close the dialog without one
                // of the two buttons reporting to the callback.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(R.string.transaction_confirm_title)
                        .setCancelable(false)
                        .setPositiveButton(R.string.transaction_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onDisplayTransactionComplete(transaction);
                            }
                        })
                        .setNegativeButton(R.string.transaction_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onDisplayTransactionFailed("The user cancelled the transaction");
                            }
                        });
                // The content is decoded before the type check, so the image and text branches
                // both use the decoded bytes.
                byte[] content = UafMessageUtils.decodeBase64URL(transaction.getContent());
                // Only the exact type "image/png" is shown as an image; any other type, including
                // null, is shown as text.
                if ("image/png".equals(transaction.getContentType())) {
                    ImageView image = new ImageView(activity);
                    // If the bytes are not a decodable image, BitmapFactory returns null and the
                    // image view stays empty.
                    image.setImageBitmap(BitmapFactory.decodeByteArray(content, 0, content.length));
                    builder.setView(image);
                } else {
                    builder.setMessage(new String(content, StandardCharsets.UTF_8));
                }
                builder.show();
            }
        });
    }
}
