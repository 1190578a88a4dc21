/*
 * Runs fingerprint-gated signing for register and authenticate requests. Each checks enrollment
 * and input, starts a system fingerprint authentication bound to an FpAuthCallback, then launches
 * FpActivity through the caller's activity proxy. The callback carries the input Signature and a
 * lockout flag into that activity. The activity's AuthResult returns through onRegisterComplete or
 * onAuthenticateComplete, which build KSMatcherOutParams that hold the signature only on SUCCESS.
 * Settings always report ERRORAUTH, and every user ID is accepted.
 */
package com.dorrotro.android.client.asm.authui.fps;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.util.Base64;

import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherInParams;
import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherOutParams;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;

import java.security.InvalidParameterException;
import java.security.Signature;

@TargetApi(23)
public class FpMatcher implements IMatcher {

    /**
     * Checked alongside FINGERPRINT_ERROR_LOCKOUT in FpAuthCallback on API levels above N.
     */
    public static final int FINGERPRINT_ERROR_LOCKOUT_PERMANENT = 9;

    public final Context context;

    public FpMatcher(Context context, ProtocolType protocolType) {
        this.context = context;
    }

    @Override
    public void authenticateAsync(final MatcherInParams matcherInParams, ICompletionCallback<MatcherOutParams> completionCallback) {
        // Without an enrolled fingerprint, the caller gets a null result and a null error, before
        // the parameters are even checked.
        if (isUserEnrolled() != EnrollState.ENROLLED) {
            Logger.e("FpMatcher", "Fingerprint not enrolled");
            completionCallback.onComplete(null, null);
            return;
        }

        KSMatcherInParams localMatcherInParams = (KSMatcherInParams) matcherInParams;


        // Here a missing Signature is reported through the callback as an
        // InvalidParameterException; registerAsync reports the same case differently.
        if ((null == localMatcherInParams) || (null == localMatcherInParams.getSignatureObject())) {
            completionCallback.onComplete(null, new InvalidParameterException("Invalid KeyMatcherInparams"));
            return;
        }

        final FpActivity.FPS_ACTION action = FpActivity.FPS_ACTION.AUTHENTICATE;
        // Adapts the AuthResult that FpActivity returns into this request's completion callback.
        ICompletionCallback<AuthResult> fpsControllerAuthenticatorCallback = (authResult, throwable) -> onAuthenticateComplete(completionCallback, authResult, throwable);

        // In authenticateAsync this exception propagates to the caller. registerAsync catches the
        // same exception and reports it as null/null.
        if (!matcherInParams.getCallerActivityProxy().hasActivity()) {
            throw new IllegalArgumentException("Caller Activity is required for opening Fingerprint UI");
        }

        FpAuthCallback fpAuthCallback = new FpAuthCallback();
        FingerprintManager fpManager = this.context.getSystemService(FingerprintManager.class);
        try {
            // Starts a system authentication with no crypto object, no cancellation signal and
            // flags 0. Its visible use is that FpAuthCallback.onAuthenticationError may set
            // userLockedOut, which FpActivity checks. A SecurityException is only logged, and the
            // activity is launched anyway.
            fpManager.authenticate(null, null, 0, fpAuthCallback, null);
        } catch(SecurityException ex){
            Logger.e("FpMatcher","mFingerprintManager.authenticate failed with an exception", ex);
        }
        launchFpActivity(action.ordinal(), matcherInParams, fpAuthCallback,  fpsControllerAuthenticatorCallback);
    }

    /**
     * IllegalArgumentException errors, such as the missing-signature error from launchFpActivity,
     * reach the caller as null result and null error; other throwables pass through unchanged.
     * With no throwable, reading the signature on SUCCESS relies on FpActivity.onCompleted having
     * set cryptoObject.
     */
    public final void onAuthenticateComplete(ICompletionCallback<MatcherOutParams> completionCallback, AuthResult authResult, Throwable throwable) {
        if (null != throwable) {
            if (throwable instanceof IllegalArgumentException) {
                Logger.e("FpMatcher", "Key Generation failed", throwable);
                completionCallback.onComplete(null, null);
            } else {
                completionCallback.onComplete(null, throwable);
            }

            return;
        }

        Signature resultSignature;
        if (authResult.result == RESULT.SUCCESS) {
            resultSignature = authResult.cryptoObject.getSignature();
        } else {
            Logger.e("FpMatcher", "Perform Fp Authentication failed");
            resultSignature = null;
        }

        KSMatcherOutParams fpsControllerAuthenticatorOutParams = new KSMatcherOutParams.KSMatcherOutParamsBuilder()
                .setAuthSignature(resultSignature)
                .setMatchResult(authResult.result)
                .createKSMatcherOutParams(context);

        completionCallback.onComplete(fpsControllerAuthenticatorOutParams, null);
    }

    @Override
    public void registerAsync(MatcherInParams matcherInParams, ICompletionCallback<MatcherOutParams> completionCallback) {
        // InvalidParameterException is a subclass of IllegalArgumentException. So the
        // null-parameter throw below, like a missing caller activity, lands in the catch and
        // reaches the caller as null/null rather than as an error.
        try {
            Logger.i("FpMatcher", "Creating Protected Key");


            KSMatcherInParams localMatcherInParams = (KSMatcherInParams) matcherInParams;

            if ((null == localMatcherInParams) || (null == localMatcherInParams.getSignatureObject())) {
                throw new InvalidParameterException("Invalid KeyMatcherInparams");
            }

            final FpActivity.FPS_ACTION action = FpActivity.FPS_ACTION.REGISTER;
            ICompletionCallback<AuthResult> fpsControllerAuthenticatorCallback = (authResult, throwable) -> onRegisterComplete(completionCallback, authResult, throwable);

            if (!matcherInParams.getCallerActivityProxy().hasActivity()) {
                throw new IllegalArgumentException("Caller Activity is required for opening Fingerprint UI");
            }

            FpAuthCallback fpAuthCallback = new FpAuthCallback();

            FingerprintManager fpManager = this.context.getSystemService(FingerprintManager.class);
            try {
                fpManager.authenticate(null, null, 0, fpAuthCallback, null);
            } catch (SecurityException ex) {
                Logger.e("FpMatcher", "mFingerprintManager.authenticate failed with an exception", ex);
            }

            launchFpActivity(action.ordinal(), matcherInParams, fpAuthCallback, fpsControllerAuthenticatorCallback);
        }
        catch (IllegalArgumentException e) {
            Logger.e("FpMatcher", "Key Generation failed", e);
            completionCallback.onComplete(null, null);
        }
    }

    /**
     * Same mapping as onAuthenticateComplete, applied to the REGISTER flow.
     */
    public final void onRegisterComplete(ICompletionCallback<MatcherOutParams> completionCallback, AuthResult authResult, Throwable throwable) {
        if (null != throwable) {
            if (throwable instanceof IllegalArgumentException) {
                Logger.e("FpMatcher", "Key Generation failed", throwable);
                completionCallback.onComplete(null, null);
            }
            else {
                completionCallback.onComplete(null, throwable);
            }

            return;
        }

        Signature resultSignature;
        if (authResult.result == RESULT.SUCCESS) {
            resultSignature = authResult.cryptoObject.getSignature();
        } else {
            Logger.e("FpMatcher", "Perform Fp Authentication failed");
            resultSignature = null;
        }

        KSMatcherOutParams fpsControllerAuthenticatorOutParams = new KSMatcherOutParams.KSMatcherOutParamsBuilder()
                .setAuthSignature(resultSignature)
                .setMatchResult(authResult.result)
                .createKSMatcherOutParams(context);

        completionCallback.onComplete(fpsControllerAuthenticatorOutParams, null);
    }

    @Override
    public EnrollState isUserEnrolled() {
        FingerprintManager fpManager = context.getSystemService(FingerprintManager.class);
        EnrollState enrollState;


        // Reports ENROLLED only when the service exists, hardware is detected and at least one
        // fingerprint is enrolled.
        if (fpManager != null && fpManager.isHardwareDetected() && (fpManager.hasEnrolledFingerprints())) {
            enrollState = EnrollState.ENROLLED;
        } else {
            enrollState = EnrollState.NOT_ENROLLED;
        }

        return enrollState;
    }

    @Override
    public MatcherSettingsOutParams settings(MatcherSettingsInParams matcherSettingsInParams) {


        return new MatcherSettingsOutParams(RESULT.ERRORAUTH);
    }

    @Override
    public MatcherDefinedParamsClassList getMatcherDefinedParamsClassList() {
        return new MatcherDefinedParamsClassList(KSMatcherInParams.class, KSMatcherOutParams.class, MatcherSettingsInParams.class, MatcherSettingsOutParams.class);
    }

    @Override
    public boolean isUserIDValid(final byte[] username) {

        return true;
    }



    /**
     * The AuthResult is created as ERRORAUTH and reused by startSigningActivity only for its
     * not-enrolled reply. Copying the Signature into fpAuthCallback is how FpActivity receives it.
     * The cast assumes KSMatcherInParams, which both callers have already applied.
     */
    public final void launchFpActivity(int action, MatcherInParams matcherInParams, FpAuthCallback fpAuthCallback, ICompletionCallback completionCallback) {
        AuthResult authResult = new AuthResult();
        authResult.result = RESULT.ERRORAUTH;

        fpAuthCallback.signature = ((KSMatcherInParams) matcherInParams).getSignatureObject();
        String transactionText = matcherInParams.getTransText();



        // A null signature goes to the completion callback as an IllegalArgumentException, which
        // the complete handlers turn into null/null.
        if(fpAuthCallback.signature == null ) {
            Logger.e("FpMatcher","Missing input parameters");
            completionCallback.onComplete(null, new IllegalArgumentException("Missing input parameters"));
            return;
        }

        // Intent creation is asynchronous, so the launch continues in startSigningActivity once
        // the proxy supplies the intent.
        matcherInParams.getCallerActivityProxy().createIntentAsync(FpActivity.class, (intent, throwable) -> startSigningActivity(action, transactionText, matcherInParams, authResult, completionCallback, fpAuthCallback, intent, throwable));
    }

    public final void startSigningActivity(int action, String transactionText, MatcherInParams matcherInParams, AuthResult authResult, ICompletionCallback completionCallback, FpAuthCallback fpAuthCallback, Intent intent, Throwable throwable) {
        intent.putExtra("FPS_ACTION", action);
        intent.putExtra("TRANS_TEXT", transactionText);

        if(matcherInParams.getExtensions() != null) {
            // Prompt and fallback data are decoded as URL-safe Base64 without padding or line
            // wraps, then converted to a String in the platform default charset. showWhenLocked is
            // only a flag, and its data is ignored. Unknown ids are skipped, and a repeated id
            // overwrites the earlier extra.
            for (Extension extension : matcherInParams.getExtensions()) {
                switch (extension.id) {
                    case "dorrotro.prompt":
                        String promptText = new String(Base64.decode(extension.data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
                        intent.putExtra("KEY_PROMPT_TEXT", promptText);
                        break;

                    case "dorrotro.fallback":
                        String fallbackText = new String(Base64.decode(extension.data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
                        intent.putExtra("KEY_FALLBACK_TEXT", fallbackText);
                        break;

                    case "dorrotro.showWhenLocked":
                        intent.putExtra("KEY_SHOW_WHEN_LOCKED", true);
                        break;

                    default:
                        break;
                }
            }
        }

        Logger.i("FpMatcher", "performFPSAuthenticator: Starting signing operation");
        // Enrollment is checked again after the asynchronous intent step. A not-enrolled state is
        // reported as a USER_NOT_ENROLLED result, not as an error.
        if(isUserEnrolled() == EnrollState.NOT_ENROLLED) {
            authResult.result = RESULT.USER_NOT_ENROLLED;
            completionCallback.onComplete(authResult, null);
            return;
        }

        // fpAuthCallback travels as the incoming data that FpActivity reads with
        // ActivityInOutParams.getIncomingData. The AuthResult comes back through
        // completionCallback.
        matcherInParams.getCallerActivityProxy().startActivityForResultAsync(intent, fpAuthCallback, completionCallback);
    }

    /**
     * Serves both as the system fingerprint listener and as the data carrier handed to FpActivity.
     * Only the error callback is overridden.
     */
    public static class FpAuthCallback extends FingerprintManager.AuthenticationCallback {
        public Signature signature;
        public boolean userLockedOut = false;

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            Logger.e("FpMatcher", "onAuthenticationError: " + errorCode + ", " + errString);
            // Above N, either lockout code sets the flag; at N or below, only
            // FINGERPRINT_ERROR_LOCKOUT does. For example, code 9 gives true above N and false at
            // N or below. Any non-lockout error resets the flag to false.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                userLockedOut = ((errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) || (errorCode == FINGERPRINT_ERROR_LOCKOUT_PERMANENT));
            }
            else
                userLockedOut = (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT);
        }
    }

    /**
     * FpActivity.onCompleted fills cryptoObject only for SUCCESS; every other result leaves it
     * null.
     */
    public static class AuthResult
    {
        public RESULT result;
        public FingerprintManager.CryptoObject cryptoObject;
    }



}
