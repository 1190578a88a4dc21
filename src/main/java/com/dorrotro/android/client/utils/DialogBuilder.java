package com.dorrotro.android.client.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds the SDK's dialogs: a dialog around a view, in the themed context the view is inflated
 * with (so the views and the dialog share one theme).
 */
public class DialogBuilder {

    private final AlertDialog.Builder builder;

    private DialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static DialogBuilder getInstance(Context context) {
        return new DialogBuilder(context);
    }

    /**
     * The themed context to inflate the dialog's view with.
     */
    public Context getContext() {
        return builder.getContext();
    }

    public AlertDialog create(View view) {
        AlertDialog dialog = builder.setView(view).create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
