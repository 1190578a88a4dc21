package com.dorrotro.android.client.asm.pinmanagement;

/**
 * The {@link PinInputLayoutBase} abstract base class is used to implement PIN input layouts.
 */

public abstract class PinInputLayoutBase {

    /**
     * Listener to notify when the PIN reaches or drops below its minimum length.
     */
    public interface PinStateChangeListener {
        void onPinStateChange(boolean complete);
    }

    protected String mPin;
    protected int mMinLength;
    protected int mMaxLength;
    protected PinStateChangeListener mListener;

    public PinInputLayoutBase() {
        mMinLength = 0;
        mMaxLength = 0;
        mPin = "";
        mListener = null;
    }

    /*
     * Append one or more digits to the current PIN value.
     */
    public void append(String input) {
        String oldPin = mPin;
        // Non-digits are dropped and the result is cut to mMaxLength. Before setRange both limits
        // are 0, so every digit is discarded.
        input = input.replaceAll("[^0-9]", "");
        mPin += input;
        if (mPin.length() > mMaxLength) {
            mPin = mPin.substring(0, mMaxLength);
        }
        // The listener fires only when the length crosses mMinLength, not on every digit.
        if (mListener != null && oldPin.length() < mMinLength && mPin.length() >= mMinLength) {
            /* The PIN has grown to meet its minimum length. */
            mListener.onPinStateChange(true);
        }

        // appended is the filtered input, which may still hold digits cut off by the maximum.
        draw(oldPin, mPin, input,false);
    }

    abstract public void draw(String oldPin, String newPin, String appended, boolean shakePin);

    public String getPin() {
        return mPin;
    }

    /*
     * Remove the last digit of the PIN. Does nothing if the PIN is currently
     * blank.
     */
    public void removeLastDigit() {
        if (mPin.isEmpty()) {
            return;
        }
        String oldPin = mPin;
        mPin = mPin.substring(0, oldPin.length() - 1);

        if (mListener != null && oldPin.length() >= mMinLength && mPin.length() < mMinLength) {
            /* The PIN is no longer at its minimum length. */
            mListener.onPinStateChange(false);
        }

        draw(oldPin, mPin, null,false);
    }

    /*
     * Clear the PIN ready for a retry.
     */
    public void reset(boolean shakePin) {

        String oldPin = mPin;
        mPin = "";

        // Incomplete is reported only if the PIN had been complete, so clearing a short PIN sends
        // nothing.
        if (mListener != null && oldPin.length() >= mMinLength) {
            mListener.onPinStateChange(false);
        }
        draw(oldPin, mPin, null,shakePin);
    }

    /*
     * Provide a PinStateChangeListener to be notified when the PIN
     * completeness state has changed.
     */
    public PinInputLayoutBase setPinStateChangeListener(PinStateChangeListener listener) {
        mListener = listener;
        return this;
    }

    /*
     * Set that PIN length range for this PIN input.
     */
    public PinInputLayoutBase setRange(int min, int max) {
        mMinLength = min;
        mMaxLength = max;

        if (mMinLength > mMaxLength || mMinLength == 0) {
            throw new IllegalArgumentException("PIN range is invalid");
        }
        return this;
    }
}
