/*
 * Shows the platform BiometricPrompt for registration and authentication and turns its outcome
 * into KSMatcherOutParams. authenticateAsync and registerAsync capture the current Tabulator
 * instance, start a "fidoUiTime" timer, and call performAuthenticationAsync; its callback restores
 * that instance, records the elapsed time and builds the output from the AuthResult or passes the
 * error on. performAuthenticationAsync chooses prompt text from a "dorrotro.prompt" extension or
 * UI config defaults, applies a "dorrotro.auth.biometric_options" extension, and binds the prompt
 * to the request's Signature only when isStrongBiometric is true. WeakMatcher and StrongMatcher
 * differ only in that flag, and SilentRegMatcher skips the prompt for registration.
 */
package com.dorrotro.android.client.asm.authui.fps;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.util.Base64;

import com.qualevik.sdk.device.authenticator.providers.BiometricCryptoFactory;
import com.qualevik.sdk.device.authenticator.providers.BiometricPromptBuilderFactory;
import com.qualevik.sdk.device.authenticator.providers.NoOpHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherInParams;
import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherOutParams;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;

import java.security.InvalidParameterException;
import java.security.Signature;
import java.util.List;
import java.util.concurrent.Semaphore;

import app.res.StringResourceIds;

/**
 * Base matcher class that implements biometricsAPI
 */
@TargetApi(28)
public abstract class BiometricMatcher implements IMatcher {

    /**
     * Used for system services, UI config text and the main executor that runs prompt callbacks.
     */
    public final Context context;

    private static final String LOG_TAG = "BiometricMatcher";

    public BiometricMatcher(Context context, ProtocolType protocolType) {
        this.context = context;
    }

    /**
     * Turns the negative button into a USER_CANCELED error on the same callback as prompt errors;
     * dialog and which are ignored.
     */
    static void cancelAuthentication(AuthenticationCallback authenticationCallback, DialogInterface dialog, int which) {
        authenticationCallback.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Canceled by user");
    }
    
    @Override
    public void authenticateAsync(MatcherInParams data, ICompletionCallback<MatcherOutParams> completionCallback) {
        if (data != null) {
            // Captured before the async prompt so the completion can put back this same instance
            // before recording the time.
            Tabulator lastMetricInstance = Tabulator.getInstance();
            Tabulator.getInstance().startTimer("fidoUiTime");

            performAuthenticationAsync(data, false, (AuthResult result, Throwable throwable) ->
                onAuthenticateResult(lastMetricInstance, completionCallback, result, throwable));
        } else {
            // Null input throws synchronously; no timer is started and the callback is not called.
            throw new InvalidParameterException("Invalid KeyMatcherInparams");
        }
    }

    @Override
    public MatcherDefinedParamsClassList getMatcherDefinedParamsClassList() {
        return new MatcherDefinedParamsClassList(KSMatcherInParams.class, KSMatcherOutParams.class,
                MatcherSettingsInParams.class, MatcherSettingsOutParams.class);
    }

    /**
     *
     * @param completionCallback receives the <code>MatcherOutParams</code> or an error
     */
    private void onAuthenticateResult(Tabulator lastMetricInstance, ICompletionCallback<MatcherOutParams> completionCallback, AuthResult authResult, Throwable throwable) {

        // Restoring first makes updateMetricTime record against the instance that started the
        // timer, not one installed in the meantime.
        Tabulator.setInstance(lastMetricInstance);

        Tabulator.getInstance().updateMetricTime("fidoUiTime");

        if (throwable != null) {
            Logger.e(LOG_TAG, "Error during async authenticate", throwable);

            completionCallback.onComplete(null, throwable);
        } else {
            // Signature and result come straight from the AuthResult; the signature is null unless
            // the crypto-bound strong path filled it.
            KSMatcherOutParams authParams = new KSMatcherOutParams.KSMatcherOutParamsBuilder()
                    .setAuthSignature(authResult.signature)
                    .setMatchResult(authResult.result)
                    .createKSMatcherOutParams(context);

            completionCallback.onComplete(authParams, null);
        }
    }


    /**
     * @return <code>EnrollState.ENROLLED</code> if matcher user is enrolled and <code>EnrollState.NOT_ENROLLED</code> otherwise
     */
    @Override
    public IMatcher.EnrollState isUserEnrolled() {
        EnrollState enrollState;
        // From API 30 canAuthenticate takes an authenticator class, so a strong matcher counts
        // only strong-class enrollments and a weak one counts weak-class.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            int flag = isStrongBiometric() ? BiometricManager.Authenticators.BIOMETRIC_STRONG : BiometricManager.Authenticators.BIOMETRIC_WEAK;
            BiometricManager biometricManager = context.getSystemService(BiometricManager.class);
            if (biometricManager.canAuthenticate(flag) == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                enrollState = EnrollState.NOT_ENROLLED;
            } else {
                enrollState = EnrollState.ENROLLED;
            }
        } else if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            BiometricManager biometricManager = context.getSystemService(BiometricManager.class);
            if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                enrollState = EnrollState.NOT_ENROLLED;
            } else {
                enrollState = EnrollState.ENROLLED;
            }
        } else { // Versions below Q
            // Below API 29 a weak matcher reports ENROLLED without querying any system service.
            if (!isStrongBiometric()) {
                enrollState = EnrollState.ENROLLED;
            } else {
                // Deprecated FingerprintManager check, used only for strong biometrics below API 29
                FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
                // Enrollment needs a fingerprint manager, detected hardware and at least one
                // enrolled fingerprint.
                if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                    enrollState = EnrollState.ENROLLED;
                } else {
                    enrollState = EnrollState.NOT_ENROLLED;
                }
            }
        }

        return enrollState;

    }

    /**
     * Starts registration of the Matcher.
     *
     * @param data                  matcher input parameters
     * @param regCompletionCallback receives the <code>MatcherOutParams</code> or an error
     */
    @Override
    public void registerAsync(MatcherInParams data, ICompletionCallback<MatcherOutParams> regCompletionCallback) {
        // Same flow as authenticateAsync except isRegister is true, which selects the registration
        // prompt text and lets SilentRegMatcher skip the prompt.
        Logger.i(LOG_TAG, "Creating Protected Key");
        if (data != null) {
            Tabulator lastMetricInstance = Tabulator.getInstance();

            Tabulator.getInstance().startTimer("fidoUiTime");

            performAuthenticationAsync(data, true, (AuthResult result, Throwable throwable) ->
                onRegisterResult(lastMetricInstance, regCompletionCallback, result, throwable));
        } else {
            throw new InvalidParameterException("Invalid KeyMatcherInparams");
        }
    }

    /**
     * Mirrors onAuthenticateResult, restoring the metrics instance before recording time and
     * reporting either the error or the built params.
     */
    private void onRegisterResult(Tabulator lastMetricInstance, ICompletionCallback<MatcherOutParams> regCompletionCallback, AuthResult result, Throwable error) {

        Tabulator.setInstance(lastMetricInstance);

        Tabulator.getInstance().updateMetricTime("fidoUiTime");

        if (error != null) {
            Logger.e(LOG_TAG, "Error during async register", error);

            regCompletionCallback.onComplete(null, error);
        } else {
            KSMatcherOutParams params = new KSMatcherOutParams.KSMatcherOutParamsBuilder()
                    .setAuthSignature(result.signature)
                    .setMatchResult(result.result)
                    .createKSMatcherOutParams(context);

            regCompletionCallback.onComplete(params, null);
        }
    }


    /**
     * Not supported in the FS Matcher
     *
     * @param data    Input data
     * @return Output data
     */
    @Override
    public MatcherSettingsOutParams settings(MatcherSettingsInParams data) {
        // Settings are not implemented for this matcher
        return new MatcherSettingsOutParams(RESULT.ERRORAUTH);
    }

    /**
     * We assume that it always valid since for this matcher no point to this logic
     * @param userID random UserID
     * @return always true
     */
    @Override
    public boolean isUserIDValid(byte[] userID) // No UserID is used in this Matcher
    {
        return true;
    }

    /**
     * Shows the biometric prompt and reports the result to the completion callback.
     */
    public void performAuthenticationAsync(MatcherInParams data, boolean isRegister, ICompletionCallback<AuthResult> completionCallback) {

        // Thrown synchronously before any prompt is built when no caller activity is attached.
        if (!data.getCallerActivityProxy().hasActivity()) {
            throw new IllegalArgumentException("Caller Activity is required for openning Biometric UI");
        }

        // Shared with the callback, which receives this same object when the prompt finishes.
        AuthResult authResult = new AuthResult();

        AuthenticationCallback authenticationCallback = new AuthenticationCallback(authResult, completionCallback);

        authenticationCallback.prepare();

        NoOpHelper.noOp();

        BiometricPrompt.Builder builder = BiometricPromptBuilderFactory.createPromptBuilder(context)
                .setTitle(UiConfig.getText(context, UIConfigTags.LEVELS_FINGERPRINT_VIEW, "native_biometric_title", StringResourceIds.nnl_asm_native_fps_bm_title));

        // Text order: the first "dorrotro.prompt" extension, then the register default, then the
        // transaction default when transaction text is present, then the sign-in default.
        String description = null;

        if (data.getExtensions() != null) {
            for (IMatcher.Extension extension : data.getExtensions()) {
                // Only the first dorrotro.prompt extension is used. Its data is URL-safe Base64 with
                // no padding or line wraps.
                if (extension.id.equals("dorrotro.prompt")) {
                    // Decoded bytes become a string in the platform default charset, which is
                    // UTF-8 on Android.
                    description = new String(Base64.decode(extension.data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
                    break;
                }
            }
        }
        // An extension that decodes to an empty string also falls back to the defaults.
        if (null == description || description.isEmpty()) {
            if (isRegister) {
                description = UiConfig.getText(context, UIConfigTags.LEVELS_FIDO_VIEW, "method_message_register", StringResourceIds.nnl_asmsdk_uaf_reg_default_prompt);
            } else if (data.getTransText() != null) {
                description = UiConfig.getText(context, UIConfigTags.LEVELS_METHODS_VIEW, "method_message_transaction", StringResourceIds.nnl_asmsdk_uaf_trans_default_prompt);
            } else {
                description = UiConfig.getText(context, UIConfigTags.LEVELS_METHODS_VIEW, "method_message_sign_in", StringResourceIds.nnl_asmsdk_uaf_auth_default_prompt);
            }
        }
        
        // Cancel button handling runs on the main executor, the same executor used for the
        // prompt's callbacks.
        builder.setDescription(description)
                .setNegativeButton(UiConfig.getText(context, UIConfigTags.LEVELS_FINGERPRINT_VIEW, "cancel_button", StringResourceIds.nnl_asm_native_fps_cancel), context.getMainExecutor(), (dialog, which) -> cancelAuthentication(authenticationCallback, dialog, which));
        
        // setConfirmationRequired exists from API 29, so options are ignored on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            List<IMatcher.Extension> extensions = data.getExtensions();

            if (extensions != null && !extensions.isEmpty()) {
                for(IMatcher.Extension extension : extensions) {
                    if (extension.id.equals("dorrotro.auth.biometric_options")) {
                        byte[] bytes = extension.data;
                        if (bytes != null) {
                            // Malformed JSON or a non-object payload makes Gson throw here,
                            // escaping to the caller.
                            JsonObject jsonObject = JsonParser.parseString(new String(bytes)).getAsJsonObject();

                            // Only an explicit "false" turns the confirmation off
                            if (jsonObject.has("confirmationRequired") && !jsonObject.get("confirmationRequired").getAsBoolean())
                                builder.setConfirmationRequired(false);
                        }
                        // Only the first options extension is read, even when its data is null.
                        break;
                    }
                }
            }
        }

        // On API 30 and later a strong matcher restricts the prompt to strong-class biometrics; a
        // weak matcher keeps the builder default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && this.isStrongBiometric())
            builder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG);

        BiometricPrompt biometricPrompt = builder.build();
        
        // Strong matching requires KSMatcherInParams input; any other MatcherInParams type fails
        // the cast with ClassCastException.
        if (this.isStrongBiometric()) {
            // Strong biometrics bind the prompt to the key's signature object
            biometricPrompt.authenticate(
                    BiometricCryptoFactory.createCryptoObject(((KSMatcherInParams)data).getSignatureObject()),
                    authenticationCallback.getCryptoObject(),
                    context.getMainExecutor(),
                    authenticationCallback);
        } else {
            // The second argument fills the platform's cancellation-signal parameter; no crypto
            // object is bound on this path.
            biometricPrompt.authenticate(
                     authenticationCallback.getCryptoObject(),
                     context.getMainExecutor(),
                     authenticationCallback);
        }
    }

    /**
     * Selects the crypto-bound prompt, the strong-only authenticator restriction on API 30 and
     * later, and the enrollment check used.
     */
    public abstract boolean isStrongBiometric();

    /**
     * Starts as an ERRORAUTH result with no signature and a fair semaphore holding zero permits.
     */
    public static class AuthResult {
        public RESULT result = RESULT.ERRORAUTH;
        public Signature signature = null;
        public final Semaphore semaphore = new Semaphore(0, true);
    }

    public static class WeakMatcher extends BiometricMatcher {
        public WeakMatcher(Context context, ProtocolType protocolType) {
            super(context, protocolType);
        }

        @Override
        public boolean isStrongBiometric() {
            return false;
        }
    }

    public static class StrongMatcher extends BiometricMatcher {
        public StrongMatcher(Context context, ProtocolType protocolType) {
            super(context, protocolType);
        }

        @Override
        public boolean isStrongBiometric() {
            return true;
        }
    }

    /**
     * Registration completes at once with SUCCESS and a null signature, with no activity check and
     * no prompt; authentication shows the weak prompt like WeakMatcher.
     */
    public static class SilentRegMatcher extends BiometricMatcher {
        public SilentRegMatcher(Context context, ProtocolType protocolType) {
            super(context, protocolType);
        }

        @Override
        public void performAuthenticationAsync(MatcherInParams data, boolean isRegister, ICompletionCallback<AuthResult> completionCallback) {
            if(isRegister) {
                AuthResult authResult = new AuthResult();
                authResult.result = RESULT.SUCCESS;
                completionCallback.onComplete(authResult, null);
            }
            else {
                // Forwards false, which equals isRegister on this branch, so the default sign-in
                // or transaction text is used.
                super.performAuthenticationAsync(data, false, completionCallback);
            }
        }

        @Override
        public boolean isStrongBiometric() {
            return false;
        }
    }
}
