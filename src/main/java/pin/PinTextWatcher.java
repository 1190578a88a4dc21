package pin;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the cursor of the PIN box after the last digit whenever the layout redraws the PIN.
 */
public final class PinTextWatcher implements TextWatcher {
    public final PinEditLayout layout;

    public PinTextWatcher(PinEditLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (layout.pinEditText.getSelectionEnd() != s.length()) {
            layout.pinEditText.setSelection(s.length());
        }
    }
}
