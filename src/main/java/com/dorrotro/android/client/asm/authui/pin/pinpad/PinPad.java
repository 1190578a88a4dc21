/*
 * Builds the PIN entry screen and turns keypad presses into PIN submissions for a PinPadListener.
 * The constructor inflates the layout and sets the title. For screens that create a new PIN, it
 * also shows the PinConfig rules for length, repeated digits and sequential digits. It then
 * decides whether a valid PIN is submitted automatically or only through a confirm button. Digits
 * go from onClick into the PinInputLayoutBase, which calls back onPinStateChange with its
 * validity. onSaveState and onRestoreState carry the typed digits across activity recreation, and
 * TYPE supplies each screen's title text.
 */
package com.dorrotro.android.client.asm.authui.pin.pinpad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dorrotro.android.client.asm.pinmanagement.PinDatabase;
import com.dorrotro.android.client.asm.pinmanagement.PinInputLayoutBase;
import com.dorrotro.android.client.utils.ToastMessage;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;
import com.dorrotro.android.client.utils.ViewWrapper;

import java.text.MessageFormat;
import java.util.Locale;

import app.resources2.PinStringResources;

import databinding.PinPadBinding;

import pin.NumericKeyPad;
import pin.PinEditLayout;
import pin.PinPadListener;

public class PinPad implements View.OnClickListener, PinInputLayoutBase.PinStateChangeListener {
    public final PinPadListener listener;
    public final PinInputLayoutBase pinInput;
    /**
     * Set only in the constructor. When true, a PIN is sent as soon as the input reports it valid.
     */
    public boolean autoSubmit = false;
    public final PinPadBinding binding;

    /**
     * pinLen is the exact length expected on ENTER_PIN and OLD_PIN screens, and text is shown in
     * pinText.
     */
    public PinPad(final Activity activity, PinPadListener aListener, TYPE type, int infoText, PinDatabase.PinConfig pinConfig, int pinLen, String text) {
        binding = PinPadBinding.inflate(activity.getLayoutInflater());
        activity.setContentView(binding .getRoot());
        new ViewWrapper(binding.getRoot()).onShow();
        listener = aListener;

        binding.pinTitle.setText(type.getMessage(activity));
        // Rules are shown only on the first entry of a new PIN; the re-entry screens CONFIRM_PIN
        // and NEW_PIN_2 skip them.
        if (type.equals(TYPE.CREATE_PIN) || type.equals(TYPE.NEW_PIN_1)) {
            binding.pinCriteriaGeneral.setText(UiConfig.getText(activity.getApplicationContext(), UIConfigTags.LEVELS_PIN_VIEW, "pin_criteria_general", PinStringResources.nnl_asm_pin_requirements));
            // Example: min 4 and max 4 uses the single-size text with {0}=4, while min 4 and max 8
            // uses the range text with {0}=4 and {1}=8.
            if (pinConfig.minLength == pinConfig.maxLength) {
                binding.pinCriteriaLength.setText(MessageFormat.format(UiConfig.getText(activity.getApplicationContext(), UIConfigTags.LEVELS_PIN_VIEW, "pin_criteria_length", PinStringResources.nnl_asm_pin_create_pin_size), pinConfig.minLength));
            } else {
                binding.pinCriteriaLength.setText(MessageFormat.format(UiConfig.getText(activity.getApplicationContext(), UIConfigTags.LEVELS_PIN_VIEW, "pin_criteria_length_range", PinStringResources.nnl_asm_pin_create_pin_range), pinConfig.minLength, pinConfig.maxLength));
            }
            // Example: with maxLength 6, maxRepeatDigits 1 shows the "no repeated digits" text and
            // 2 shows the limit text with 2. A value of 6 or more leaves the row as the layout
            // defines it.
            if (pinConfig.maxRepeatDigits < pinConfig.maxLength) {
                binding.pinCriteriaRepeating.setVisibility(View.VISIBLE);
                if (pinConfig.maxRepeatDigits == 1) {
                    binding.pinCriteriaRepeating.setText(UiConfig.getText(activity.getApplicationContext(), UIConfigTags.LEVELS_PIN_VIEW, "pin_criteria_no_repeating_digits", PinStringResources.nnl_asm_pin_no_repeated_digits));
                } else {
                    binding.pinCriteriaRepeating.setText(MessageFormat.format(UiConfig.getText(activity.getApplicationContext(), UIConfigTags.LEVELS_PIN_VIEW, "pin_criteria_limit_repeating_digits", PinStringResources.nnl_asm_pin_repeated_digits), pinConfig.maxRepeatDigits));
                }
            }
            if (pinConfig.maxSequentialDigits < pinConfig.maxLength) {
                binding.pinCriteriaSequential.setVisibility(View.VISIBLE);
                if (pinConfig.maxSequentialDigits == 1) {
                    binding.pinCriteriaSequential.setText(UiConfig.getText(activity.getApplicationContext(), UIConfigTags.LEVELS_PIN_VIEW, "pin_criteria_no_sequential_digits", PinStringResources.nnl_asm_pin_no_sequential_digits));
                } else {
                    binding.pinCriteriaSequential.setText(MessageFormat.format(UiConfig.getText(activity.getApplicationContext(), UIConfigTags.LEVELS_PIN_VIEW, "pin_criteria_limit_sequential_digits", PinStringResources.nnl_asm_pin_sequential_digits), pinConfig.maxSequentialDigits));
                }
            }
        }
        // Only new-PIN entry screens can use a confirm button, and only if the config asks for
        // one. Every other type, including INVALID_TYPE, auto-submits.
        if (type.equals(TYPE.CREATE_PIN) || type.equals(TYPE.CONFIRM_PIN) || type.equals(TYPE.NEW_PIN_1) || type.equals(TYPE.NEW_PIN_2)) {
            //show button(OK or Enrol) for confirm button
            if (pinConfig.confirmationButton) {
                binding.confirmButton.setVisibility(View.VISIBLE);
                // The button stays disabled until onPinStateChange reports a valid PIN.
                binding.confirmButton.setEnabled(false);
            } else {
                autoSubmit = true;
            }
        } else {
            autoSubmit = true;
        }
        binding.pinText.setText(text);
        pinInput = new PinEditLayout(activity).setPinStateChangeListener(this);
        // Example: pinLen 6 gives a range of 6..6 for verification. Creation screens use the
        // config's minLength..maxLength.
        if (type.equals(TYPE.ENTER_PIN) || type.equals(TYPE.OLD_PIN)) {
            pinInput.setRange(pinLen, pinLen);
        } else {
            pinInput.setRange(pinConfig.minLength, pinConfig.maxLength);
        }

        // The cancel button is found by resource name at runtime. getIdentifier returns 0 when no
        // such id exists, so a layout without one gets no cancel handler.
        int cancelId = activity.getResources().getIdentifier("nnl_asm_pin_cancelBtn", "id", activity.getPackageName());
        if(cancelId != 0)
        {
            activity.findViewById(cancelId).setOnClickListener(view -> onCancel(activity, view));
        }
        NumericKeyPad.setPinPad(activity, this);
    }

    /**
     * Finishes the activity without telling the listener.
     */
    public static void onCancel(Activity activity, View view) {
        activity.finish();
    }

    @Override
    public void onClick(View v) {
        // The listener hears about every key press before the key is handled.
        listener.onKeyDown();
        // Key 10 deletes the last digit and key 11 submits the current PIN, leaving validity to
        // the listener. Any other value is appended as its decimal text, so key 7 appends "7".
        int keyId = NumericKeyPad.value(v.getId());
        switch (keyId) {
            case 10:
                pinInput.removeLastDigit();
                break;
            case 11:
                listener.onEnter(pinInput.getPin());
                break;
            default:
                pinInput.append(String.format(Locale.getDefault(), "%d", keyId));
        }
    }

    public void reset() {
        pinInput.reset(true);
    }

    public void setInfoText(Activity activity, String infotext) {
        // Null or empty text is ignored, and anything else is shown as a toast.
        if (infotext != null && !infotext.isEmpty()) {
            ToastMessage.show(activity.getApplicationContext(), infotext);
        }
    }

    @Override
    public void onPinStateChange(boolean valid) {

        // In auto-submit mode a valid state sends the PIN and an invalid state does nothing.
        // Otherwise the state only enables or disables the confirm button.
        if (autoSubmit) {
            if (valid) {
                listener.onEnter(pinInput.getPin());
            }

        } else
            binding.confirmButton.setEnabled(valid);
    }

    public void onRestoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String curEditText = savedInstanceState.getString("CUREDITTEXT");
            if (curEditText != null) {
                // The saved digits are appended after whatever the input already holds.
                pinInput.append(curEditText);
            }
        }
    }

    public void onSaveState(Bundle savedInstanceState) {
        // Stores the typed digits under "CUREDITTEXT", the same key onRestoreState reads.
        savedInstanceState.putString("CUREDITTEXT", pinInput.getPin());
    }

    public enum TYPE {
        CREATE_PIN("pin_create", PinStringResources.nnl_asm_pin_create_pin),
        CONFIRM_PIN("pin_reenter", PinStringResources.nnl_asm_pin_retype_pin),
        ENTER_PIN("pin_enter", PinStringResources.nnl_asm_pin_enter),
        OLD_PIN("pin_old_pin", PinStringResources.nnl_asm_pin_old_pin),
        NEW_PIN_1("pin_new_pin", PinStringResources.nnl_asm_pin_new_pin),
        NEW_PIN_2("pin_reenter_new_pin", PinStringResources.nnl_asm_pin_retype_new_pin),
        /**
         * Has no key and uses -1 as its resource id, so getMessage returns null and the title is
         * set to null.
         */
        INVALID_TYPE(null, -1);

        private final String messageKey;
        private final int messageResId;

        TYPE(String mKey, int messageId) {
            messageKey = mKey;
            messageResId = messageId;
        }

        /**
         * Passes this type's config key and fallback resource id to UiConfig.getText under the PIN
         * view level.
         */
        public String getMessage(Context context) {
            if (messageResId == -1)
                return null;
            return UiConfig.getText(context, UIConfigTags.LEVELS_PIN_VIEW, this.messageKey, this.messageResId);
        }

    }

}
