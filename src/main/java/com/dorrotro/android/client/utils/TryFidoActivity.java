/*
 * Presents one dialog that asks the user to try FIDO or hybrid mode, chosen by the
 * KEY_IS_HYBRID_MODE intent extra. It reports the choice through ActivityInOutParams and then
 * finishes. Approve, decline, back, inactivity timeout and pause each set an Outcome and finish.
 * The inactivity timer runs between onResume and onPause and calls onTimeOut when it expires.
 * onDestroy dismisses the dialog if it is still showing.
 */
package com.dorrotro.android.client.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.ui.binding.TryFidoBinding;
import app.ui.binding.TryHybridBinding;

public class TryFidoActivity extends FragmentActivity implements ITimeoutListener {

    /**
     * Set once the window is attached and never cleared, so every later onPause is treated as a
     * system cancel.
     */
    private boolean attachedToWindow = false;
    public static final int DEFAULT_CODE = 0;
    private InactivityTimer inactivityTimer;
    private AlertDialog dialog;


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.v("TryFidoActivity", "onCreate");

        // The timeout comes from the SDK configuration's inactivityTimeout entry; the timer is
        // created before any UI so that onResume can start it.
        inactivityTimer = new InactivityTimer(this, AppSDKConfig.getInstance(this).get(AppSDKConfig.Key.inactivityTimeout).getAsInt());
        DialogBuilder dialogBuilder = DialogBuilder.getInstance(this);

        if (getIntent().getBooleanExtra("KEY_SHOW_WHEN_LOCKED", false)) {
            // Lets the activity appear over the lock screen when the launching intent asks for it.
            ShowWhenLocked.enable(this);
        }

        // this will wait for data initialization
        if (ActivityInOutParams.onActivityCreateAsync(this)) {
            // data is here, create UI
            if (getIntent().getBooleanExtra("KEY_IS_HYBRID_MODE", false)) {
                TryHybridBinding tryHybridBinding = TryHybridBinding.inflate(LayoutInflater.from(dialogBuilder.getContext()));
                dialog = dialogBuilder.create(tryHybridBinding.getRoot());
                // Both layouts expose an icon used for decline and a button used for approve, so
                // they share one binding method.
                bindDialogButtons(dialog, tryHybridBinding.icon, tryHybridBinding.tryHybridButton);
                dialog.show();
            } else {
                TryFidoBinding tryFidoBinding = TryFidoBinding.inflate(LayoutInflater.from(dialogBuilder.getContext()));
                dialog = dialogBuilder.create(tryFidoBinding.getRoot());
                bindDialogButtons(dialog, tryFidoBinding.icon, tryFidoBinding.tryFidoButton);
                dialog.show();

            }
        }

        // Registered even when no dialog was created, so back reports CANCELED either way.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Handle BACK button pressed
                Logger.i("TryFidoActivity", "BACK button is pressed");
                ActivityInOutParams.setResultAsync(TryFidoActivity.this, Outcome.CANCELED);
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        Logger.i("TryFidoActivity", "onPause called");
        super.onPause();

        // Stopping first keeps the timer from firing onTimeOut while the activity is paused or
        // finishing.
        inactivityTimer.stop();

        // activity is finishing or its window was attached: report a system cancel
        if(isFinishing() || attachedToWindow) {
            ActivityInOutParams.setResultAsync(TryFidoActivity.this, Outcome.SYSTEM_CANCELED);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        inactivityTimer.start();
    }

    @Override
    protected void onDestroy() {
        // dialog is null when data was not ready in onCreate; dismissing here keeps its window
        // from outliving the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onTimeOut() {
        ActivityInOutParams.setResultAsync(TryFidoActivity.this, Outcome.TIMEOUT);
        finish();
    }

    /**
     * Wires the close icon to decline and the main button to approve; both handlers set the
     * result, dismiss the dialog and finish.
     */
    public final void bindDialogButtons(AlertDialog dialog, ImageView declineButton, Button tryFidoButton) {
        declineButton.setOnClickListener(view -> onDeclineClicked(dialog, view));
        tryFidoButton.setOnClickListener(view -> onApproveClicked(dialog, view));
    }

    private void onDeclineClicked(AlertDialog dialog, View view) {
        Logger.d("TryFidoActivity", "'Decline' button pressed, canceling");
        ActivityInOutParams.setResultAsync(TryFidoActivity.this, Outcome.CANCELED);
        dialog.dismiss();
        finish();
    }

    private void onApproveClicked(AlertDialog dialog, View view) {
        ActivityInOutParams.setResultAsync(TryFidoActivity.this, Outcome.SUCCESS);
        dialog.dismiss();
        finish();
    }

}
