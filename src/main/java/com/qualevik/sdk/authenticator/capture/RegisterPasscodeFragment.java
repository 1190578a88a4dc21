/*
 * Collects a passcode twice and registers it. Pressing Enter in the confirmation field calls
 * enroll, which validates the passcode against the restrictions manager, compares the two entries,
 * and either calls registerPasscode or shows an error and resets both fields. start focuses the
 * first field and shows the keypad.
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

/**
 * A DAON CaptureFragment that displays the passcode capture UI, collects a
 * passcode and its confirmation, and registers the passcode.
 * 
 * This class can only be used by a registration API call.
 * 
 * This class outputs no additional information into the info extensions 
 * output parameters within the results.
 */
public class RegisterPasscodeFragment extends PasscodeFragment {

	private EditText pinEditText;
	private EditText confirmEditText;
	
	/**
	 * Both fields stay disabled while registerPasscode runs. They are re-enabled only through
	 * reset, on error or server failure.
	 */
	protected void enroll() {

		if (pinEditText != null && confirmEditText !=null) {

			pinEditText.setEnabled(false);
			confirmEditText.setEnabled(false);

			String passcode = pinEditText.getText().toString();
	    	String confirmPasscode = confirmEditText.getText().toString();
			// The restrictions are checked before the comparison, so a restricted passcode reports
			// the restriction even when the confirmation differs.
			IPasscodeRestrictionsManager.PasscodeValidationError error = getPasscodeRestrictionsManager().validatePasscode(passcode);

	    	if (error != null) {
				showMessage(error.getMessage(), false);
			}
			else if (passcode.equals(confirmPasscode)) {
				showMessage(R.string.passcode_enroll, false);
				registerPasscode(passcode);
				return;
			}
			else {
				showMessage(getString(R.string.passcode_mismatch), false);
			}
	    	
			reset();
		}
	}

	@Override
	protected void onServerAuthenticationFailed(final int errorCode, String message){
		super.onServerAuthenticationFailed(errorCode, message);		
		reset();
		
	}

	@Override
	protected void onVisible(boolean visible) {
		// Only hides the keypad; no capture state changes on visibility.
		if (pinEditText != null && !visible) {
			// Hide keypad
			Keypad.hide(getActivity(), pinEditText);
		}	
	}

	protected void reset() {

		if (pinEditText != null && confirmEditText != null) {

			pinEditText.setEnabled(true);
			pinEditText.setText("");

			confirmEditText.setEnabled(true);
			confirmEditText.setText("");

			pinEditText.requestFocus();
		}
	}

	@Override
	protected void start() {

		if (pinEditText != null) {

			// Focus the passcode field
			pinEditText.requestFocus();

			// When unmanaged, the keypad is shown after 100 ms on the calling thread's looper.
			// When managed, it is shown immediately.
			if (!isManaged()) {
				// Show the keypad after a short delay
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Keypad.show(getActivity(), pinEditText);
					}
				}, 100);
				return;
			}
			Keypad.show(getActivity(), pinEditText);
		}	
	}
	@Override
	protected ViewGroup createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.daon_register_passcode, container, false);
		
		if (view != null) {
			pinEditText = view.findViewById(R.id.pin);
			confirmEditText = view.findViewById(R.id.confirm);
			
			confirmEditText.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Reacting only on ACTION_UP runs enroll once per Enter press. Returning false
					// leaves the event to normal handling.
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
						enroll();
					}
					return false;
				}
			});

			// The same restrictions apply to both fields, so the confirmation accepts the same
			// input as the passcode.
			getPasscodeRestrictionsManager().setPasscodeEditTextRestrictions(pinEditText);
			getPasscodeRestrictionsManager().setPasscodeEditTextRestrictions(confirmEditText);
		}
		return view;
	}
	
}
