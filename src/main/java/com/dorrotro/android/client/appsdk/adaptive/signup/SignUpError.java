/*
 * Sign-up failure kinds, each bound to a default string resource; getText first looks for a
 * replacement text in the UI configuration and otherwise falls back to that resource.
 */
package com.dorrotro.android.client.appsdk.adaptive.signup;

import android.content.Context;

import java.util.Locale;

import com.dorrotro.android.client.appsdk.adaptive.R;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;

/**
 * Why a sign-up step failed; shown with the sign-up form. The text may be replaced in the UI
 * configuration ("sign_up_view", key "sign_up_error_" + the lower-case name).
 */
public enum SignUpError {
    FULL_NAME_REQUIRED(R.string.nnl_appsdk_adaptive_sign_up_full_name_required),
    USER_NAME_REQUIRED(R.string.nnl_appsdk_adaptive_sign_up_user_name_required),
    INVALID_USERNAME(R.string.nnl_appsdk_adaptive_sign_up_invalid_username),
    EMAIL_ADDRESS_REQUIRED(R.string.nnl_appsdk_adaptive_sign_up_email_required),
    INVALID_EMAIL_ADDRESS(R.string.nnl_appsdk_adaptive_sign_up_invalid_email),
    PHONE_NUMBER_REQUIRED(R.string.nnl_appsdk_adaptive_phone_required),
    INVALID_PHONE_NUMBER(R.string.nnl_appsdk_adaptive_sign_up_invalid_phone),
    ACCOUNT_ALREADY_EXISTS(R.string.nnl_appsdk_adaptive_sign_up_account_exists),
    CONNECTION_ERROR(R.string.nnl_result_connection),
    OTHER(R.string.nnl_appsdk_adaptive_something_went_wrong);

    private final int textId;

    SignUpError(int textId) {
        this.textId = textId;
    }

    public String getText(Context context) {
        // The key comes from the constant's name lower-cased with Locale.ROOT, so
        // INVALID_EMAIL_ADDRESS looks up "sign_up_error_invalid_email_address" whatever the device
        // language. A locale such as Turkish would otherwise turn the "I" into a dotless i and
        // miss the key.
        return UiConfig.getText(context, UIConfigTags.LEVELS_SIGN_UP_VIEW, "sign_up_error_" + name().toLowerCase(Locale.ROOT), textId);
    }
}
