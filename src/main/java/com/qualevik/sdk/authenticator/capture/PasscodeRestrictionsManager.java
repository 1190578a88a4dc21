/*
 * Reads passcode rules from the capture fragment's extensions, defaulting to 4 to 8 characters on
 * a numeric keyboard, applies them to an EditText, and checks a candidate passcode against them.
 * The weak-code list is also kept in the authenticator's enrolment storage. A non-empty list in
 * the extensions overwrites the stored one, while an empty one is replaced by whatever was stored,
 * so later sessions without the extension still see the enrolled list. Storage errors are
 * swallowed, leaving weakCodes at whatever was last assigned.
 */
package com.qualevik.sdk.authenticator.capture;

import android.text.InputFilter;
import android.widget.EditText;

import com.qualevik.sdk.authenticator.R;
import com.qualevik.sdk.authenticator.data.StorageUtils;
import com.qualevik.sdk.authenticator.util.Strings;

public class PasscodeRestrictionsManager extends AbstractPasscodeRestrictionsManager {

    /**
     * These defaults are instance fields read once in the constructor, so changing them later has
     * no effect on the limits already computed.
     */
    public int DEFAULT_MIN_LENGTH = 4;
    public int DEFAULT_MAX_LENGTH = 8;
    public String DEFAULT_KEYBOARD_TYPE = "NUMERIC";
    public String DEFAULT_WEAK_CODES = "";

    private int minLength;
    private int maxLength;
    private String keyboardType;
    private String weakCodes;

    public PasscodeRestrictionsManager(CaptureFragment target) {
        super(target);

        minLength = this.getCaptureFragment().getIntegerExtension(
                "length.min", DEFAULT_MIN_LENGTH);

        maxLength = this.getCaptureFragment().getIntegerExtension(
                "length.max", DEFAULT_MAX_LENGTH);

        keyboardType = this.getCaptureFragment().getExtension(
                "type", DEFAULT_KEYBOARD_TYPE);

        try {
            weakCodes = this.getCaptureFragment().getExtension(
                    "weakcodes", DEFAULT_WEAK_CODES);
            // An empty extension means "use the stored list"; a non-empty one becomes the new
            // stored list.
            if (weakCodes.length() == 0) {
                weakCodes = StorageUtils
                        .getEnrolmentStorage(this.getCaptureFragment().getContext(), this.getCaptureFragment().getAuthenticatorID())
                        .read("weak.codes");
            } else {
                StorageUtils
                        .getEnrolmentStorage(this.getCaptureFragment().getContext(), this.getCaptureFragment().getAuthenticatorID())
                        .write("weak.codes", weakCodes);
            }
        } catch(Exception e) {
        }
    }

    public String getKeyboardType() {
        return keyboardType;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public String getWeakcodes() {
        return weakCodes;
    }

    @Override
    public void setPasscodeEditTextRestrictions(EditText passcodeEditText) {

        // The input type starts as a numeric password, and the length filter caps typing at
        // maxLength, 8 by default. The ALPHANUMERIC type then replaces the input type with plain
        // text without suggestions, but the length filter stays.
        passcodeEditText.setRawInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passcodeEditText.setFilters(new android.text.InputFilter[] {new android.text.InputFilter.LengthFilter(maxLength)});

        if ("ALPHANUMERIC".equals(keyboardType)) {
            passcodeEditText.setRawInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
    }

    @Override
    public IPasscodeRestrictionsManager.PasscodeValidationError validatePasscode(String passcode) {

        // Checks run in the order empty, too short, weak, and return the first failure; null means
        // the passcode is acceptable. With minLength 4, "123" fails as too short. maxLength is not
        // checked here and is left to the input filter.
        if (passcode.length() == 0) {

            IPasscodeRestrictionsManager.PasscodeValidationError error =
                    new IPasscodeRestrictionsManager.PasscodeValidationError();
            error.setMessage(this.getCaptureFragment().getString(R.string.passcode_empty));

            return error;

        } else if (passcode.length() < minLength) {
            IPasscodeRestrictionsManager.PasscodeValidationError error =
                    new IPasscodeRestrictionsManager.PasscodeValidationError();
            error.setMessage(this.getCaptureFragment().getString(R.string.passcode_too_short));

            return error;

        } else if (Strings.isTokenInList(weakCodes, passcode)) {
            IPasscodeRestrictionsManager.PasscodeValidationError error =
                    new IPasscodeRestrictionsManager.PasscodeValidationError();
            error.setMessage(this.getCaptureFragment().getString(R.string.passcode_too_weak));

            return error;
        }
        return null;
    }
}
