/*
 * The setters must run before the dialog is shown, since onCreateDialog reads the description and
 * fallback title and onResume reads the crypto object. onResume starts
 * FingerprintManager.authenticate with a fresh CancellationSignal and onPause cancels it, so the
 * sensor listens only while the dialog is in the foreground. Sensor errors, success, both buttons
 * and the back-key cancel all funnel through complete, which reports to the host once per fragment
 * instance.
 */
package ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorrotro.android.client.asm.authui.fps.FpActivity;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorravio.android.talrotia.R;

/**
 * The fingerprint prompt of the fingerprint authenticator (Android 6-8 FingerprintManager): shows
 * the operation's text, listens to the sensor with the key's signature as crypto object and hands
 * the outcome to {@link FpActivity#onCompleted}. A failed touch only updates the text; the
 * fallback button ends with FALLBACK, closing the dialog with CANCEL.
 */
@TargetApi(23)
public class FpsFragment extends DialogFragment {

    private FingerprintManager.CryptoObject cryptoObject;
    private String descriptionText;
    private String fallbackTitle;
    private CancellationSignal cancellationSignal;
    private TextView statusView;
    /**
     * Set by the first complete call; any later outcome is dropped, so FpActivity.onCompleted runs
     * at most once, whichever of sensor, button or cancel reports first.
     */
    private boolean completed;

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public void setFallbackTitle(String fallbackTitle) {
        this.fallbackTitle = fallbackTitle;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.nnl_asm_native_fps_dialog, null);
        ((TextView) view.findViewById(R.id.fps_description)).setText(descriptionText);
        statusView = view.findViewById(R.id.fps_status);
        Button fallback = view.findViewById(R.id.fps_fallback);
        // Without a fallback title the button is left as inflated, with no click listener.
        if (fallbackTitle != null) {
            fallback.setText(fallbackTitle);
            fallback.setVisibility(View.VISIBLE);
            fallback.setOnClickListener(v -> complete(IMatcher.RESULT.FALLBACK, null));
        }
        // Back then cancels the dialog, which reaches onCancel and so reports CANCEL.
        setCancelable(true);
        return new AlertDialog.Builder(requireContext())
                .setView(view)
                .setNegativeButton(R.string.nnl_asm_native_fps_cancel, (d, w) -> complete(IMatcher.RESULT.CANCEL, null))
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        FingerprintManager fingerprintManager = (FingerprintManager) requireContext().getSystemService(Context.FINGERPRINT_SERVICE);
        // With no fingerprint service or no crypto object set, the prompt reports ERRORAUTH at
        // once and never listens.
        if (fingerprintManager == null || cryptoObject == null) {
            complete(IMatcher.RESULT.ERRORAUTH, null);
            return;
        }
        // A new signal on each resume: onPause cancels and drops the old one, so each return to
        // the foreground starts a new authenticate call.
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Framework error codes map onto IMatcher results; temporary and permanent lockout
                // both become USER_LOCKOUT, and any code not listed, such as
                // FINGERPRINT_ERROR_UNABLE_TO_PROCESS, becomes ERRORAUTH.
                switch (errorCode) {
                    case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                        complete(IMatcher.RESULT.SYSTEM_CANCELED, null);
                        break;
                    case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                    case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
                        complete(IMatcher.RESULT.USER_LOCKOUT, null);
                        break;
                    case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
                        complete(IMatcher.RESULT.TIMEOUT, null);
                        break;
                    case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
                        complete(IMatcher.RESULT.AUTHENTICATOR_UNAVAILABLE, null);
                        break;
                    default:
                        complete(IMatcher.RESULT.ERRORAUTH, null);
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                // Help text replaces the status line and does not end the prompt; the sensor keeps
                // listening.
                statusView.setText(helpString);
            }

            @Override
            public void onAuthenticationFailed() {
                statusView.setText(R.string.fingerprint_failed);
                // On each rejected touch the host's resetInactivityTimer is called; outside an
                // FpActivity only the text changes.
                if (getActivity() instanceof FpActivity) {
                    ((FpActivity) getActivity()).resetInactivityTimer();
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // Only SUCCESS carries the AuthenticationResult; every other path passes null.
                complete(IMatcher.RESULT.SUCCESS, result);
            }
        }, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause after the early ERRORAUTH return, when no signal was made,
        // and a second pause without a resume.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Reported before the superclass handles the cancel; if a button or the sensor already
        // reported, complete drops this one.
        complete(IMatcher.RESULT.CANCEL, null);
        super.onCancel(dialog);
    }

    private void complete(IMatcher.RESULT result, FingerprintManager.AuthenticationResult authResult) {
        if (completed) {
            return;
        }
        completed = true;
        // Outside an FpActivity the outcome is only marked completed and goes nowhere.
        if (getActivity() instanceof FpActivity) {
            ((FpActivity) getActivity()).onCompleted(result, authResult);
        }
    }
}
