package com.qualevik.sdk.authenticator.capture;

import android.widget.EditText;

/**
 * The rules a new passcode must follow, and the input limits of the passcode fields.
 */
public interface IPasscodeRestrictionsManager {

    /** Why a passcode was refused, as the text to show. */
    class PasscodeValidationError {
        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /** @return null when the passcode is acceptable */
    PasscodeValidationError validatePasscode(String passcode);

    void setPasscodeEditTextRestrictions(EditText editText);
}
