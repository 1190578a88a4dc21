/*
 * Shows the system confirm-device-credential screen and turns its outcome into an IMatcher.RESULT.
 * onCreate reads the extras that KgMatcher.launchKeyguard sets, registers through
 * ActivityInOutParams, checks for a secure keyguard, picks a title and message, then launches the
 * system intent. onActivityResult, onBackPressed and onDestroy each map their outcome to a RESULT
 * via finishWithResult. finishWithResult hands the result to ActivityInOutParams.setResultAsync
 * and then finishes.
 */
package com.dorrotro.android.client.asm.keyguard;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.ActivityInOutParams;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;

import kgres.StringIds;

public class KgActivity extends Activity {
    private static final String LOG_TAG = "KgActivity";

    /**
     * Tags the request sent in onCreate. onActivityResult reports any other request code as
     * ERRORAUTH.
     */
    final static private int RC_CONFIRM_DEVICE_CREDENTIALS = 1;

    public String promptText = null;
    public String transactionText = null;
    public boolean isRegistration = false;

    /**
     * Every exit path goes through this method, so the result is always handed over before
     * finish() is called.
     */
    public final void finishWithResult(IMatcher.RESULT result) {
        Logger.i(LOG_TAG, "Set result: " + result.toString());

        ActivityInOutParams.setResultAsync(this, result);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(LOG_TAG, "onActivityResult(requestCode=" + requestCode + ", resultCode=" + resultCode + ")");

        if (requestCode != RC_CONFIRM_DEVICE_CREDENTIALS) {
            finishWithResult(IMatcher.RESULT.ERRORAUTH);
            return;
        }

        // RESULT_OK maps to SUCCESS and RESULT_CANCELED to CANCEL. Any other code, including
        // custom ones, maps to ERRORAUTH.
        switch (resultCode) {
            case RESULT_OK:
                finishWithResult(IMatcher.RESULT.SUCCESS);
                break;

            case RESULT_CANCELED:
                finishWithResult(IMatcher.RESULT.CANCEL);
                break;

            default:
                finishWithResult(IMatcher.RESULT.ERRORAUTH);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Logger.v(LOG_TAG,"onBackPressed");
        finishWithResult(IMatcher.RESULT.CANCEL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(LOG_TAG, "onCreate");

        // These extra keys must stay identical to the ones KgMatcher.launchKeyguard writes. A
        // missing boolean extra defaults to authentication.
        transactionText = getIntent().getStringExtra("TRANSACTION_TEXT");
        promptText = getIntent().getStringExtra("KEY_PROMPT_TEXT");
        isRegistration = getIntent().getBooleanExtra("KEY_IS_REG_OPERATION",false);

        // When this returns false, onCreate stops without prompting and without finishing the
        // activity.
        if (!ActivityInOutParams.onActivityCreateAsync(this))
            return;

        KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);

        // A device with no secure lock screen gets USER_NOT_ENROLLED before any prompt is shown.
        if (!km.isKeyguardSecure()) {
            finishWithResult(IMatcher.RESULT.USER_NOT_ENROLLED);
            return;
        }

        // Uses the UiConfig text when configured, otherwise the nnl_kg_title resource.
        String title = UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_FINGERPRINT_VIEW, "keyguard_title", StringIds.nnl_kg_title);

        String message = null;
        // Message priority: a non-empty promptText wins, then the registration text, then the
        // transaction text, then the sign-in text. The transaction text is chosen whenever the
        // TRANSACTION_TEXT extra exists, even if it is empty. Example: registration with
        // transaction text and no prompt yields the registration message.
        if (promptText != null && !promptText.isEmpty())
            message = promptText;
        else
        if (isRegistration)
            message = UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_FIDO_VIEW, "method_message_register", StringIds.nnl_asmsdk_uaf_reg_default_prompt);
        else
        if (transactionText != null)
            message = UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_METHODS_VIEW, "method_message_transaction", StringIds.nnl_asmsdk_uaf_trans_default_prompt);
        else
            message = UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_METHODS_VIEW, "method_message_sign_in", StringIds.nnl_asmsdk_uaf_auth_default_prompt);

        // The system returns null when no device credential is set up. That case is reported the
        // same way as the insecure keyguard check above.
        Intent authIntent = km.createConfirmDeviceCredentialIntent(title, message);
        if (authIntent == null) {
            finishWithResult(IMatcher.RESULT.USER_NOT_ENROLLED);
            return;
        }

        startActivityForResult(authIntent, RC_CONFIRM_DEVICE_CREDENTIALS);
    }

    /**
     * Runs on every destruction. The isFinishing check skips destructions where the activity is
     * not finishing, such as a configuration change.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            // report a system cancellation when the activity is being finished
            finishWithResult(IMatcher.RESULT.SYSTEM_CANCELED);
        }
    }
}
