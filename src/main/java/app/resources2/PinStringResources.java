/*
 * Holds the string resource ids of the PIN screens as int constants, each copied from the R.string
 * field of the same name. They cover the prompts for entering, creating and retyping a PIN, the
 * messages for rejected or mismatched PINs, and the alert texts.
 */
package app.resources2;

import com.dorravio.android.talrotia.R;

/**
 * The string resources the authenticator screens use, by the names they use.
 */
public final class PinStringResources {

    /**
     * The private constructor blocks instantiation, so only the static ids are meant to be read.
     */
    private PinStringResources() {
    }

    /**
     * There are three alert ids: a general alert, a message before the last attempt and an
     * antihammering message.
     */
    public static final int nnl_asm_pin_alert = R.string.nnl_asm_pin_alert;
    public static final int nnl_asm_pin_alert_message_before_last_attempt = R.string.nnl_asm_pin_alert_message_before_last_attempt;
    public static final int nnl_asm_pin_antihammering_alert_message = R.string.nnl_asm_pin_antihammering_alert_message;
    /**
     * The create_pin group has separate ids for the range and the size requirements of a new PIN.
     */
    public static final int nnl_asm_pin_create_pin = R.string.nnl_asm_pin_create_pin;
    public static final int nnl_asm_pin_create_pin_range = R.string.nnl_asm_pin_create_pin_range;
    public static final int nnl_asm_pin_create_pin_size = R.string.nnl_asm_pin_create_pin_size;
    public static final int nnl_asm_pin_description = R.string.nnl_asm_pin_description;
    public static final int nnl_asm_pin_enter = R.string.nnl_asm_pin_enter;
    public static final int nnl_asm_pin_invalid_pin_with_number = R.string.nnl_asm_pin_invalid_pin_with_number;
    public static final int nnl_asm_pin_msg_invalid_pin = R.string.nnl_asm_pin_msg_invalid_pin;
    public static final int nnl_asm_pin_new_pin = R.string.nnl_asm_pin_new_pin;
    /**
     * Repeated digits and sequential digits each have two ids, one with a no_ prefix and one
     * without, so keep both in step when editing either rule.
     */
    public static final int nnl_asm_pin_no_repeated_digits = R.string.nnl_asm_pin_no_repeated_digits;
    public static final int nnl_asm_pin_no_sequential_digits = R.string.nnl_asm_pin_no_sequential_digits;
    public static final int nnl_asm_pin_not_meet_criteria = R.string.nnl_asm_pin_not_meet_criteria;
    public static final int nnl_asm_pin_ok = R.string.nnl_asm_pin_ok;
    public static final int nnl_asm_pin_old_pin = R.string.nnl_asm_pin_old_pin;
    public static final int nnl_asm_pin_pins_dont_match = R.string.nnl_asm_pin_pins_dont_match;
    public static final int nnl_asm_pin_repeated_digits = R.string.nnl_asm_pin_repeated_digits;
    public static final int nnl_asm_pin_requirements = R.string.nnl_asm_pin_requirements;
    public static final int nnl_asm_pin_retype_new_pin = R.string.nnl_asm_pin_retype_new_pin;
    public static final int nnl_asm_pin_retype_pin = R.string.nnl_asm_pin_retype_pin;
    public static final int nnl_asm_pin_sequential_digits = R.string.nnl_asm_pin_sequential_digits;
    public static final int nnl_asm_pin_title = R.string.nnl_asm_pin_title;
    public static final int nnl_asm_pin_used_before = R.string.nnl_asm_pin_used_before;
    /**
     * These three default prompt ids match the ones in StringResourceIds, since both read the same
     * R fields.
     */
    public static final int nnl_asmsdk_uaf_auth_default_prompt = R.string.nnl_asmsdk_uaf_auth_default_prompt;
    public static final int nnl_asmsdk_uaf_reg_default_prompt = R.string.nnl_asmsdk_uaf_reg_default_prompt;
    public static final int nnl_asmsdk_uaf_trans_default_prompt = R.string.nnl_asmsdk_uaf_trans_default_prompt;
}
