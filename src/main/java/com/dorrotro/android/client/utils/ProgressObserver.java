/*
 * Shows a non-cancelable progress dialog while the shared ProgressIndicator LiveData is true and
 * hides it when the value is false. enable subscribes for the life of the given owner. disable
 * hides the dialog first and then unsubscribes, so the dialog cannot be left on screen.
 */
package com.dorrotro.android.client.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;

import androidx.appcompat.R;

import app.ui.binding.ProgressDialogBinding;

public class ProgressObserver implements IProgressObserver {
    private final AlertDialog dialog;

    public ProgressObserver(Activity activity) {
        ProgressDialogBinding progressBinding = ProgressDialogBinding.inflate(activity.getLayoutInflater());

        new ViewWrapper(progressBinding.getRoot()).onShow();

        dialog = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog)
                .setView(progressBinding.getRoot())
                .setCancelable(false)
                .create();

        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void disable() {
        onChanged(false);
        ProgressIndicator.getInstance().getLiveData().removeObserver(this);
    }

    @Override
    public void enable(LifecycleOwner owner) {
        ProgressIndicator.getInstance().getLiveData().observe(owner, this);
    }

    @Override
    public void onChanged(Boolean show) {
        // Null carries no request to show or hide and is ignored. The isShowing checks below keep
        // repeated values from showing or dismissing the dialog twice.
        if (show == null) return;
        if (show) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
        else {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
