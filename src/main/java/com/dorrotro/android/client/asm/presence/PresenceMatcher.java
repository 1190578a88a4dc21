/*
 * Confirms user presence with a yes/no confirmation activity for registration or authentication,
 * and returns a UVT when the user accepts. registerAsync and authenticateAsync both go to
 * startOperation, which checks the params and asks the caller's activity proxy for an intent.
 * showConfirmation then picks the prompt and title and starts the activity, and
 * handleActivityResult maps the activity's outcome to a RESULT. Each step runs in an asynchronous
 * callback, and the operation ends with callback.onComplete carrying either a result or an error,
 * never both.
 */
package com.dorrotro.android.client.asm.presence;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.dorrotro.android.client.asm.authenticator.UVTHelper;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.asm.sdk.UVTMatcherInParams;
import com.dorrotro.android.client.asm.sdk.UVTMatcherOutParams;
import com.dorrotro.android.client.utils.ConfirmationActivity;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;

import java.util.ArrayList;

import res.OrderBookEntry;

public class PresenceMatcher implements IMatcher {
    /**
     * Used only for UiConfig text lookups of prompts and titles.
     */
    public final Context context;

    /**
     * Chooses the default prompt and the dialog title, and decides whether transaction text may be
     * shown; only AUTHENTICATE uses it.
     */
    public enum Operation {
        REGISTER,
        AUTHENTICATE
    }

    /**
     * protocolType is not stored, so nothing in this matcher varies by protocol.
     */
    public PresenceMatcher(Context context, ProtocolType protocolType) {
        this.context = context;

    }

    @Override
    public EnrollState isUserEnrolled() {
        // Always UNAVAILABLE, because the matcher holds no enrollment state to check.
        return EnrollState.UNAVAILABLE;
    }

    @Override
    public boolean isUserIDValid(byte[] viewHash) {
        return false;
    }


    /**
     * Register user locally on the device
     *
     * @param params params for register command
     * @param callback receives the matcher result
     */
    @Override
    public void registerAsync(MatcherInParams params, ICompletionCallback<MatcherOutParams> callback) {
        // Overrides the interface default, which would run registerSync on a new thread; here the
        // flow is driven by the activity proxy callbacks instead.
        startOperation(Operation.REGISTER, params, callback);
    }

    @Override
    public void authenticateAsync(MatcherInParams params, ICompletionCallback<MatcherOutParams> callback) {
        startOperation(Operation.AUTHENTICATE, params, callback);
    }

    @Override
    public MatcherSettingsOutParams settings(MatcherSettingsInParams params) {
        return null;
    }

    @Override
    public MatcherDefinedParamsClassList getMatcherDefinedParamsClassList() {
        // The settings classes are null, which the constructor allows because only the in and out
        // param classes are required.
        return new MatcherDefinedParamsClassList(UVTMatcherInParams.class, UVTMatcherOutParams.class, null, null);
    }

    public final void startOperation(final Operation operation, MatcherInParams params, ICompletionCallback callback) {
        // The wrong param type is reported as an ERRORAUTH result with no error, unlike the
        // missing-activity case below, which reports an error with no result.
        if (!(params instanceof UVTMatcherInParams)) {
            Logger.e(PresenceMatcher.class.getSimpleName(), "Invalid input params, expected UVTMatcherInParams");
            callback.onComplete(new UVTMatcherOutParams(RESULT.ERRORAUTH, null, null, null), null);
        } else if (!params.getCallerActivityProxy().hasActivity()) {
            callback.onComplete(null, new IllegalArgumentException("Caller Activity is required for openning Presence ASM UI"));
        } else {
            // The lambda gets either the created intent or an error, and passes the operation
            // along so showConfirmation can choose its texts.
            params.getCallerActivityProxy().createIntentAsync(ConfirmationActivity.class,
                    (intent, e) -> showConfirmation(callback, params, operation, intent, e));
        }
    }

    /**
     * Prompt precedence: a "dorrotro.prompt" extension, then the transaction text (authenticate
     * only, unless suppressed), then the configured default text.
     */
    public final void showConfirmation(ICompletionCallback callback, MatcherInParams params,
                                  Operation operation, Intent intent, Throwable e) {
        String promptText = null;
        boolean showTransaction = true;

        if (e != null) {
            callback.onComplete(null, e);
        } else {
            if (params.getExtensions() != null) {
                // Extensions are scanned in order, so if several "dorrotro.prompt" entries exist,
                // the last one wins.
                for (Extension extension : params.getExtensions()) {
                    if (extension.id.equals("dorrotro.prompt")) {
                        // The prompt payload is URL-safe Base64 without padding or line breaks,
                        // decoded with the platform default charset.
                        promptText = new String(Base64.decode(extension.data,
                                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
                    }
                    // Only the exact, case-sensitive bytes of false suppress the transaction text;
                    // any other value leaves it enabled.
                    if (extension.id.equals("dorrotro.showTransaction") && new String(extension.data).equals("false")) {
                        // Transaction display is suppressed, so the default prompt is shown instead
                        showTransaction = false;
                    }
                }
            }
            // An extension prompt skips this whole block, so it overrides both the transaction
            // text and the configured defaults.
            if (promptText == null) {
                switch (operation) {
                    case REGISTER:
                        promptText = UiConfig.getText(context,
                                UIConfigTags.LEVELS_CONFIRMATION_VIEW, "yes_no_view_reg_description", OrderBookEntry.nnl_asm_presence_reg_prompt);
                        break;
                    case AUTHENTICATE:
                        // For example, an AUTHENTICATE call with transaction text Pay 10 shows Pay
                        // 10. If the showTransaction extension is false, promptText stays null and
                        // the configured auth prompt is used instead.
                        if (showTransaction) {
                            promptText = params.getTransText();
                        }

                        // Also covers a null transaction text when showing is allowed.
                        if (promptText == null) {
                            promptText = UiConfig.getText(context,
                                    UIConfigTags.LEVELS_CONFIRMATION_VIEW, "yes_no_view_auth_description", OrderBookEntry.nnl_asm_presence_auth_prompt);
                        }

                        break;
                }
            }

            intent.putExtra("KEY_PROMPT_TEXT", promptText);
            // The title ignores extensions and depends only on the operation.
            intent.putExtra("KEY_DIALOG_TITLE", operation.equals(Operation.REGISTER) ?
                    UiConfig.getText(context,
                            UIConfigTags.LEVELS_CONFIRMATION_VIEW, "yes_no_view_reg_title", OrderBookEntry.nnl_dialog_reg_title) :
                    UiConfig.getText(context,
                            UIConfigTags.LEVELS_CONFIRMATION_VIEW, "yes_no_view_auth_title", OrderBookEntry.nnl_dialog_auth_title));

            // params is forwarded again so handleActivityResult can read the AAID and the final
            // challenge.
            params.getCallerActivityProxy().startActivityForResultAsync(intent, params, (res, err) -> handleActivityResult(callback, params, res, err));

        }
    }

    public static void handleActivityResult(ICompletionCallback callback, MatcherInParams params, Object res, Throwable err) {
        if (err != null) {
            callback.onComplete(null, err);
        } else {
            // An outcome that no RESULT maps, such as null, falls through fromOutcome to
            // ERRORAUTH.
            RESULT result = RESULT.fromOutcome((Outcome) res);

            byte[] uvt = null;
            if (result == RESULT.SUCCESS) {
                // A UVT is created only on SUCCESS, from the AAID and the final challenge. A
                // cancel or timeout returns a null uvt.
                UVTHelper uvtHelper = new UVTHelper(params.getAAID(), params.getFinalChallenge());
                uvt = uvtHelper.createUVT();
            }

            // The user ID is null and the extension list is empty rather than null.
            callback.onComplete(new UVTMatcherOutParams(result, null, new ArrayList<>(), uvt), null);
        }
    }
}
