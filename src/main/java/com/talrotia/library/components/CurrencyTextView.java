package com.talrotia.library.components;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A formatted Custom EditText field
 */
public class CurrencyTextView extends AppCompatEditText implements View.OnFocusChangeListener {

    /**
     * Forwards editor actions to the external listener and hides the soft keyboard
     * on "done" or enter.
     */
    private class EditorActionHandler implements TextView.OnEditorActionListener {
        /* (non-Javadoc)
         * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
         */
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            boolean handled = false;
            if (editorActionListener != null) {
                handled = editorActionListener.onEditorAction(view, actionId, event);
            }
            // IME_NULL covers the enter key. For these actions the keyboard is hidden, focus is
            // cleared and true is returned whatever the external listener answered. Failures such
            // as a missing current activity are ignored.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) AuxiliaryUtil.getCurActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    view.clearFocus();
                } catch (Exception e) {}
                handled = true;
            }
            return handled;
        }
    }

    /**
     * The Enum InputState.
     */
    private enum InputState {

        /** The Normal. */
        Normal,
        /** The Decimal. */
        Decimal
    }

    /**
     * The Class CurrencyTextWatcher.
     */
    private class CurrencyTextWatcher implements TextWatcher {

        /** The formatter. */
        private NumberFormat formatter;

        /** The previous text. */
        private String previousText;

        /** The state. */
        private InputState state;

        /**
         * Instantiates a new currency text watcher.
         */
        private CurrencyTextWatcher() {
            state = InputState.Normal;
            // US currency format with the "$" stripped after formatting. Fraction digits start at
            // 0 and are widened to the typed fraction length.
            formatter = NumberFormat.getCurrencyInstance(Locale.US);
            formatter.setMaximumFractionDigits(0);
            formatter.setMinimumFractionDigits(0);
            previousText = "";
        }

        /**
         * Post text.
         *
         * @param text the text
         */
        private void postText(final String text) {
            // The new text is applied later on the UI thread rather than inside the watcher
            // callback. The watcher is detached during setText so this update does not re-enter
            // onTextChanged. Empty text becomes "0".
            CurrencyTextView.this.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (CurrencyTextView.class) {
                        String toset;
                        if (TextUtils.isEmpty(text)) {
                            toset = "0";
                        } else {
                            toset = text;
                        }
                        removeTextChangedListener(CurrencyTextWatcher.this);
                        setText(toset);
                        addTextChangedListener(CurrencyTextWatcher.this);
                    }
                }
            });
        }

        /* (non-Javadoc)
         * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
         */
        @Override
        public void afterTextChanged(Editable s) {

        }

        /* (non-Javadoc)
         * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // This snapshot is compared against the edited text to tell typing from deleting.
            previousText = s == null ? "" : s.toString();
        }

        /* (non-Javadoc)
         * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String newText = s.toString();
            if (newText.length() > previousText.length()) { // to input
                // For a trailing point: on empty text it becomes "0.", a second point restores the
                // previous text, and a first point is kept as typed without formatting, which
                // would drop it.
                if (newText.charAt(newText.length() - 1) == '.') {
                    if (TextUtils.isEmpty(previousText)) {

                        postText("0.");
                    } else if (previousText.contains(".")) {
                        postText(previousText);
                    } else {
                        state = InputState.Decimal;
                    }
                    return;
                } else if (newText.contains(".")) {
                    String dAP;
                    double dA = 0d;
                    try {
                        // More fraction digits than maxDecimal, or a comma in the fraction,
                        // restore the previous text. An
                        // all-zero fraction such as "12.0" is posted as typed, since formatting
                        // would drop the zeros. An unparsable fraction counts as zero.
                        dAP = newText.split("\\.", 2)[1];
                        try {
                            dA = Double.parseDouble(dAP);
                        } catch (Exception e) {}
                        int len = dAP.length();
                        if (len > maxDecimal || dAP.contains(",")) {
                            postText(previousText);
                            return;
                        } else if (dA == 0) {
                            postText(s.toString());
                            return;
                        }
                        // The formatter keeps exactly the typed fraction length, so "1234.56"
                        // becomes "1,234.56". This setting stays in effect for later edits.
                        formatter.setMaximumFractionDigits(len);
                    } catch (Exception e) {}
                }
            } else if (newText.length() >= previousText.length()) {
                // Equal length with the same text means nothing changed. A same-length replacement
                // falls through to formatting.
                if (previousText.equals(s.toString())) {
                    return;
                }
            } else { //to delete
                if (newText.length() == 0) {
                    // Deleting everything leaves "0".
                    postText("");
                    return;
                } else if (newText.charAt(newText.length() - 1) == '.') {
                    // A trailing point left by a deletion is kept as is, since formatting would
                    // remove it.
                    postText(s.toString());
                    return;
                } else if (previousText.charAt(previousText.length() - 1) == '.') {
                    state = InputState.Normal;
                }
                if (newText.contains(".")) {
                    double dA = 0;
                    String dAP;
                    try {
                        dAP = newText.split("\\.", 2)[1];
                        try {
                            dA = Double.parseDouble(dAP);
                        } catch (Exception e) {}
                        // Unlike typing, an over-long fraction after a deletion is posted as it
                        // stands rather than reverted.
                        if (dAP.length() > maxDecimal) {
                            postText(newText);
                            return;
                        } else if (dA == 0) {
                            postText(s.toString());
                            return;
                        }
                        formatter.setMaximumFractionDigits(newText
                                .split("\\.", 2)[1].length());
                    } catch (Exception e) {}
                }
            }

            String newStr = s.toString();
            try {
                // Grouping commas and any "$" are stripped, and the rest is cut to 16 characters
                // and reformatted: "1234567" becomes "1,234,567". If parsing fails, the text is
                // posted unchanged.
                String temp = s.toString().replace("$", "").replace(",", "");
                // limit length
                temp = temp.substring(0, Math.min(temp.length(), 16));
                newStr = formatter.format(Double.parseDouble(temp)).replace("$", "");
            } catch (Exception e) {}
            postText(newStr);
        }

    }

    /**
     * The external editor action listener, called before the keyboard is hidden.
     */
    private TextView.OnEditorActionListener editorActionListener;

    /**
     * The max decimal.
     */
    private int maxDecimal = 2;

    /**
     * Instantiates a new currency text view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CurrencyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inits the view.
     *
     * @param context the context
     */
    private void initView(Context context) {
        super.addTextChangedListener(new CurrencyTextWatcher());
        super.setOnEditorActionListener(new EditorActionHandler());
        super.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The key listener is appended to the existing filters and drops any character outside its
        // accepted set. super.setFilters is used because this class's setFilters does nothing.
        List<InputFilter> changed = new ArrayList<InputFilter>(Arrays.asList(getFilters()));
        changed.add(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                // maxDecimal is read on each input, so setting it to 0 later also blocks the
                // point.
                if (maxDecimal > 0) {
                    return new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', ','};
                } else {
                    return new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ','};
                }
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }
        });
        super.setFilters(changed.toArray(new InputFilter[changed.size()]));
        // The wrapper is registered once. setOnFocusChangeListener only stores the external
        // listener it forwards to, so replacing that listener keeps the wrapper.
        super.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if ( focusChangeListener != null ) {
                    focusChangeListener.onFocusChange(v, hasFocus);
                }
            }

        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if ( focusChangeListener != null ) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    /* (non-Javadoc)
     * @see android.widget.EditText#onSelectionChanged(int, int)
     */
    @Override
    public final void onSelectionChanged(int selStart, int selEnd) {
        CharSequence text = getText();
        if (text != null) {
            // Any caret move or selection is replaced by a caret at the end. setSelection calls
            // back here with end positions, which then reach super.
            if (selStart != text.length() || selEnd != text.length()) {
                setSelection(text.length(), text.length());
                return;
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    /**
     * Sets the max decimal.
     *
     * @param maxDecimal the new max decimal
     */
    public void setMaxDecimal(int maxDecimal) {
        this.maxDecimal = maxDecimal;
    }

    /* (non-Javadoc)
     * @see android.widget.TextView#setOnEditorActionListener(android.widget.TextView.OnEditorActionListener)
     */
    @Override
    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        // Stored rather than registered, so EditorActionHandler stays installed and calls it
        // first.
        editorActionListener = l;
    }

    private OnFocusChangeListener focusChangeListener = null;

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {

        focusChangeListener = l;
    }

    /**
     * Set filters is not append certain filters.
     * Set filters is denied when do it again.
     *
     * @param filters the new filters
     */
    @Override
    @Deprecated
    public void setFilters(InputFilter[] filters) {
    }

    /**
     * Set input type is not append certain filters.
     * Set input type is denied when do it again.
     *
     * @param type the new input type
     */
    @Override
    @Deprecated
    public final void setInputType(int type) {
    }

    /**
     * Set raw input type is not append certain filters.
     * Set raw input type is denied when do it again.
     *
     * @param type the new raw input type
     */
    @Override
    @Deprecated
    public final void setRawInputType(int type) {
    }
}
