/*
 * Re-checks the password field after every edit and enables the fragment's next button only while
 * at least one character is present. Nothing is done when the fragment's binding is null.
 */
package app.adaptive.signin;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the sign-in button of the password method only while a password is typed.
 */
public class PasswordTextWatcher implements TextWatcher {

    private final AdaptiveSignInFragment fragment;

    public PasswordTextWatcher(AdaptiveSignInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (fragment.binding != null) {
            fragment.binding.btnNext.setEnabled(s != null && s.length() > 0);
        }
    }
}
