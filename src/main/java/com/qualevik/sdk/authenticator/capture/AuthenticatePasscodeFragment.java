/*
 * Checks an entered passcode through the inherited authenticatePasscode and drives the field,
 * messages and soft keypad around it. createView inflates the layout, applies passcode
 * restrictions and makes Enter submit. The field is disabled while a passcode is checked, then
 * cleared and re-enabled on an empty or wrong entry or when the server rejects it.
 */
package com.qualevik.sdk.authenticator.capture;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qualevik.sdk.authenticator.R;
import com.qualevik.sdk.authenticator.util.Keypad;

public class AuthenticatePasscodeFragment extends PasscodeFragment {

    /**
     * Null until createView succeeds, so each method checks it first.
     */
    private EditText passcodeField;

    protected void authenticate() {

        if (passcodeField != null) {
            // Disabling the field blocks a second submit while checking; only reset or a server
            // failure enables it again.
            passcodeField.setEnabled(false);
            String passcode = passcodeField.getText().toString();

            switch (authenticatePasscode(passcode)) {
                case EMPTY_PASSCODE:
                    showMessage(getString(R.string.passcode_empty), false);
                    reset();
                    break;
                case NO_MATCH:
                case MATCH_FAILED:
                    showMessage(R.string.passcode_verify_failed, false);
                    reset();
                     break;
                // Other results leave the field disabled and show nothing here.
                default:
                    break;
            }
        }
    }

    @Override
    protected void onAttempt(int attempt, boolean lastAttempt) {
        // The warning is shown only when the next attempt is the last one.
        if (lastAttempt) {
            showMessage(R.string.passcode_verify_warning, false);
        }
    }

    @Override
    protected void onServerAuthenticationFailed(int errorCode, String message) {
        super.onServerAuthenticationFailed(errorCode, message);
        //reset state so user can enter the passcode again
        if (passcodeField != null) {
            passcodeField.setEnabled(true);
            passcodeField.setText("");
            passcodeField.requestFocus();
        }
    }

    @Override
    protected void onVisible(boolean visible) {
        if (passcodeField != null && !visible) {
            Keypad.hide(getActivity(), passcodeField);
        }
    }

    protected void reset() {
        if (passcodeField != null) {
            passcodeField.setEnabled(true);
            passcodeField.setText("");
        }
    }

    @Override
    public void start() {
        if (passcodeField != null) {
            passcodeField.requestFocus();
            // Outside managed mode the keypad opens after a 100 ms delay; in managed mode it opens
            // at once.
            if (!isManaged()) {
                Handler handleTouch = new Handler();
                handleTouch.postDelayed(new Runnable() {
                    public void run() {
                        Keypad.show(getActivity(), passcodeField);
                    }
                }, 100);
            } else {
                Keypad.show(getActivity(), passcodeField);
            }
        }
    }

    @Override
    protected ViewGroup createView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.daon_authenticate_passcode,
                container, false);

        if (layout != null) {
            passcodeField = layout.findViewById(R.id.pin);
            passcodeField.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Acting only on ACTION_UP makes one Enter press submit once, since the
                    // key-down event also reaches this listener; returning false leaves the event
                    // unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            authenticate();
                        }
                    }
                    return false;
                }
            });
            getPasscodeRestrictionsManager().setPasscodeEditTextRestrictions(passcodeField);
        }

        return layout;
    }

}
