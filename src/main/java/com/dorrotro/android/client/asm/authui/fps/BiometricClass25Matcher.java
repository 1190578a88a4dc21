/*
 * Routes biometric matcher calls by the "keyType" entry of the DB extensions, which must name a
 * BiometricRegKeyType constant. Authentication for BOUND keys goes to the strong matcher and for
 * UNBOUND keys to the weak one. Registration of BOUND keys runs the weak matcher's prompt, while
 * UNBOUND registration completes at once with SUCCESS and no prompt or signature. A missing or
 * unrecognised key type throws InvalidParameterException to the caller before any callback runs.
 * Enrollment is checked with BiometricManager on API 29 and later and with FingerprintManager
 * below that.
 */
package com.dorrotro.android.client.asm.authui.fps;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.dorrotro.android.client.asm.authenticator.BiometricClass25AuthenticatorKernel;
import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherInParams;
import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherOutParams;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.utils.ICompletionCallback;

import java.security.InvalidParameterException;

/**
 * Biometric matcher that delegates to a strong or a weak biometric matcher,
 * depending on the key type stored in the matcher's DB extensions.
 */

@TargetApi(28)
public class BiometricClass25Matcher implements IMatcher {

    public final Context appContext;
    public final BiometricMatcher.WeakMatcher weakMatcher;
    /**
     * Both delegates are created up front with the same context and protocol type, whichever key
     * type later arrives.
     */
    public final BiometricMatcher.StrongMatcher strongMatcher;

    public BiometricClass25Matcher(Context context, ProtocolType protocolType) {
        this.appContext = context;
        this.weakMatcher = new BiometricMatcher.WeakMatcher(context, protocolType);
        this.strongMatcher = new BiometricMatcher.StrongMatcher(context, protocolType);
    }

    @Override
    public void authenticateAsync(MatcherInParams data, ICompletionCallback<MatcherOutParams> callback) {
        String keyType;
        // A missing entry becomes the empty string, which valueOf always rejects because no enum
        // constant has an empty name.
        if (data.getDbExtensions().containsKey("keyType")) {
            keyType = data.getDbExtensions().get("keyType");
        } else {
            keyType = "";
        }

        BiometricClass25AuthenticatorKernel.BiometricRegKeyType biometricRegKeyType;
        try {
            biometricRegKeyType = BiometricClass25AuthenticatorKernel.BiometricRegKeyType.valueOf(keyType);
        } catch (IllegalArgumentException exception) {
            // Thrown synchronously, so the callback is not called for an unknown key type such as
            // "bound" in lower case.
            throw new InvalidParameterException("Invalid key type in matcher params");
        }

        switch (biometricRegKeyType) {
            case BOUND:
                strongMatcher.authenticateAsync(data, callback);
                break;
            case UNBOUND:
                weakMatcher.authenticateAsync(data, callback);
                break;
            // Reachable only if the enum has constants besides BOUND and UNBOUND; such cases are
            // reported through the callback instead of thrown.
            default:
                callback.onComplete(null, new InvalidParameterException("Invalid key type in matcher params"));
        }
    }

    @Override
    public MatcherDefinedParamsClassList getMatcherDefinedParamsClassList() {
        return new MatcherDefinedParamsClassList(KSMatcherInParams.class, KSMatcherOutParams.class,
                MatcherSettingsInParams.class, MatcherSettingsOutParams.class);
    }

    /**
     * @return <code>EnrollState.ENROLLED</code> if matcher user is enrolled and <code>EnrollState.NOT_ENROLLED</code> otherwise
     */
    @Override
    public EnrollState isUserEnrolled() {
        // No-argument canAuthenticate: any status other than NONE_ENROLLED, including missing
        // hardware, yields ENROLLED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BiometricManager biometricManager = appContext.getSystemService(BiometricManager.class);
            if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                return EnrollState.NOT_ENROLLED;
            } else {
                return EnrollState.ENROLLED;
            }
        } else {
            FingerprintManager fingerprintManager = appContext.getSystemService(FingerprintManager.class);
            // Below API 29, all three checks must pass; a device without a fingerprint manager
            // reports NOT_ENROLLED.
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                return EnrollState.ENROLLED;
            } else {
                return EnrollState.NOT_ENROLLED;
            }
        }
    }

    /**
     *
     * @param data                  matcher input parameters
     * @param regCompletionCallback receives the <code>MatcherOutParams</code> or an error
     */
    @Override
    public void registerAsync(MatcherInParams data, ICompletionCallback<MatcherOutParams> regCompletionCallback) {
        String keyType;
        if (data.getDbExtensions().containsKey("keyType")) {
            keyType = data.getDbExtensions().get("keyType");
        } else {
            keyType = "";
        }

        BiometricClass25AuthenticatorKernel.BiometricRegKeyType biometricRegKeyType;
        try {
            biometricRegKeyType = BiometricClass25AuthenticatorKernel.BiometricRegKeyType.valueOf(keyType);
        } catch (IllegalArgumentException exception) {
            throw new InvalidParameterException("Invalid key type in matcher params");
        }

        switch (biometricRegKeyType) {
            case BOUND:
                // Registration of a bound key shows a prompt without a crypto object, because the
                // weak matcher never binds the signature.
                weakMatcher.registerAsync(data, regCompletionCallback);
                break;
            case UNBOUND:
                // UNBOUND registration needs no user interaction: the result is SUCCESS with a
                // null signature and null key blob, delivered on the calling thread.
                KSMatcherOutParams params = new KSMatcherOutParams.KSMatcherOutParamsBuilder()
                        .setMatchResult(RESULT.SUCCESS).createKSMatcherOutParams(appContext);
                regCompletionCallback.onComplete(params, null);
                break;
            default:
                regCompletionCallback.onComplete(null, new InvalidParameterException("Invalid key type in matcher params"));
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
        // Accepts any input, including null or an empty array.
        return true;
    }
}
