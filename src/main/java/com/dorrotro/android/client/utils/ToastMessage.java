/*
 * Shows a long-duration toast built from the message bar layout, with the text placed in its
 * message view. show checks whether it is running on the main thread and otherwise posts the work
 * to a main-looper Handler, so the view is inflated and the toast shown there.
 */
package com.dorrotro.android.client.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.Toast;

import app.ui.binding.MessageBarBinding;

public class ToastMessage {
    public static void showToast(Context context, String text) {
        MessageBarBinding binding = MessageBarBinding.inflate(LayoutInflater.from(context));
        new ViewWrapper(binding.getRoot()).onShow();
        binding.messageText.setText(text);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(binding.getRoot());
        toast.show();
    }

    public static void show(Context context, String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(context, text);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> showToast(context, text));
        }
    }
}
