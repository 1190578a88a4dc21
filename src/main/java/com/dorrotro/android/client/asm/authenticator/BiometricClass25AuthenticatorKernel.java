/*
 * Routes UAF authenticator commands between two keystore kernels to support biometric class 2.5
 * keys. Registration first tries the main kernel with a bound key and a one-second auth validity.
 * If that kernel answers CMD_NOT_SUPPORTED, registration retries on the fallback kernel with an
 * unbound key, and the chosen type is recorded in the matcher's db extensions and the stored
 * registration. Signing reads that type back, adds a biometric-class response extension and
 * dispatches to the matching kernel, while other commands go to the main kernel.
 */
package com.dorrotro.android.client.asm.authenticator;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.core.ICryptoLayer;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher.MatcherInParams;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.uaf.asmcore.AKProcessor.UafAKRequestParams;
import com.dorrotro.android.uaf.asmcore.AKProcessor.UafAKResponseParams;
import com.dorrotro.android.uaf.asmcore.TLVCommandEncoder;

import java.util.Map;

/**
 * 
 * Biometric class 2.5 implementation of IAuthenticatorKernel Interface.
 *
 */
public class BiometricClass25AuthenticatorKernel extends KsUafAuthenticatorKernel
{
    /**
     * Key under which the registration's key type name is kept, both in the db extensions and in
     * regToBeStored.kvs.
     */
    public static final String KEY_BIOMETRIC_KEY_TYPE = "keyType";
    /**
     * Passed as AUTH_VALIDITY_DURATION for every registration, starting with the bound attempt.
     */
    private static final int TIME_BASED_BOUND_KEY_INTERVAL_IN_SECONDS = 1;

    /**
     * Null until setFallbackKernel is called, yet the unbound register and sign paths call it, so
     * it must be set before those paths run.
     */
    private IAuthenticatorKernel mFallbackKernel;
    /**
     * Built over the same crypto layer handed to super; it receives register, bound sign and every
     * other command.
     */
    private final IAuthenticatorKernel mMainKernel;

    public enum BiometricRegKeyType
    {
        BOUND,
        UNBOUND
    }

    public BiometricClass25AuthenticatorKernel(ICryptoLayer cryptoLayer, IAuthenticatorDescriptor descriptor)
    {
        super(cryptoLayer, descriptor);

        mMainKernel = new KsUafAuthenticatorKernel(cryptoLayer, descriptor);
    }

    @Override
    public void processRequestAsync(IAuthenticatorKernel.AKRequestParams akRequestParams,
                                    Map<AKDataKeys, Object> akDataParams,
                                    ICompletionCallback<AKResponseParams> callback)
    {
        UafAKRequestParams requestParams = (UafAKRequestParams)akRequestParams;
        // Only register and sign are specialised; any other command goes straight to the main
        // kernel.
        switch (requestParams.cmd)
        {
            case TLVCommandEncoder.CMD_REGISTER: // register command
                handleRegisterAsync(requestParams, akDataParams, callback);
                break;
            case TLVCommandEncoder.CMD_SIGN: // sign command
                handleSignAsync(requestParams, akDataParams, callback);
                break;
            default:
                mMainKernel.processRequestAsync(requestParams, akDataParams, callback);
        }
    }

    private void handleRegisterAsync(UafAKRequestParams requestParams,
                                     Map<AKDataKeys, Object> akDataParams,
                                     ICompletionCallback<AKResponseParams> callback)
    {
        // A missing matcher input is reported through the callback here, whereas the sign path
        // throws it to the caller instead.
        MatcherInParams matcherInParams = (MatcherInParams)akDataParams.get(AKDataKeys.MATCHER_IN_PARAMS);
        if (matcherInParams == null)
        {
            callback.onComplete(null, new AsmException(Outcome.FAILURE, "MatcherInParams is null."));
            return;
        }

        Map<String, String> dbExt = matcherInParams.getDbExtensions();
        // Every registration starts as BOUND, and the type is recorded in dbExt before the main
        // kernel is called.
        final BiometricRegKeyType regKeyType = BiometricRegKeyType.BOUND;
        akDataParams.put(AKDataKeys.AUTH_VALIDITY_DURATION, TIME_BASED_BOUND_KEY_INTERVAL_IN_SECONDS);
        dbExt.put(KEY_BIOMETRIC_KEY_TYPE, regKeyType.name());

        mMainKernel.processRequestAsync(requestParams, akDataParams, (akResponseParams, error) ->
        {
            if (error != null)
            {
                // Only CMD_NOT_SUPPORTED from the main kernel triggers the unbound retry; any
                // other error, including one that is not an AsmException, goes straight to the
                // callback.
                if (error instanceof AsmException && ((AsmException)error).error().equals(Outcome.CMD_NOT_SUPPORTED))
                {
                    // Time-Based key not supported, execute the unbound fallback process.
                    dbExt.put(KEY_BIOMETRIC_KEY_TYPE, BiometricRegKeyType.UNBOUND.name());
                    // Reuses the same request and akDataParams, so the AUTH_VALIDITY_DURATION set
                    // above is still present for the fallback call.
                    mFallbackKernel.processRequestAsync(requestParams, akDataParams, (fallbackResponseParams, fallBackError) ->
                    {
                        if (fallBackError != null)
                        {
                            callback.onComplete(null, fallBackError);
                            return;
                        }
                        ((UafAKResponseParams)fallbackResponseParams).regToBeStored
                                .kvs.put(KEY_BIOMETRIC_KEY_TYPE, BiometricRegKeyType.UNBOUND.name());
                        callback.onComplete(fallbackResponseParams, fallBackError);
                    });
                }
                else
                {
                    callback.onComplete(null, error);
                }
                return;
            }

            ((UafAKResponseParams)akResponseParams).regToBeStored
                    .kvs.put(KEY_BIOMETRIC_KEY_TYPE, regKeyType.name());
            // The first attempt succeeded, so the stored registration is tagged BOUND to match
            // dbExt.
            callback.onComplete(akResponseParams, null);
        });
    }

    private void handleSignAsync(UafAKRequestParams requestParams,
                                 Map<AKDataKeys, Object> akDataParams,
                                 ICompletionCallback<AKResponseParams> callback)
    {
        MatcherInParams matcherInParams = (MatcherInParams)akDataParams.get(AKDataKeys.MATCHER_IN_PARAMS);
        if (matcherInParams == null)
        {
            throw new AsmException(Outcome.FAILURE, "MatcherInParams is null.");
        }

        Map<String, String> dbExt = matcherInParams.getDbExtensions();
        // Reads the value that registration writes under KEY_BIOMETRIC_KEY_TYPE; a null or unknown
        // value makes validateKeyType throw before any kernel is called.
        String biometricKeyTypeFromDb = dbExt.get(KEY_BIOMETRIC_KEY_TYPE);
        BiometricRegKeyType regKeyType = validateKeyType(biometricKeyTypeFromDb);

        // Report the biometric class ("strong" for bound keys, "weak" otherwise) as a response extension.
        akDataParams.put(AKDataKeys.RESPONSE_EXTENSIONS, TLVCommandEncoder.createBiometricClassExtensionTlv(
                regKeyType.equals(BiometricRegKeyType.BOUND) ? "strong" : "weak"));

        // For example, a db value of "UNBOUND" yields a "weak" extension and sends the request to
        // the fallback kernel.
        switch (regKeyType)
        {
            case BOUND:
                mMainKernel.processRequestAsync(requestParams, akDataParams, callback);
                break;
            case UNBOUND:
                mFallbackKernel.processRequestAsync(requestParams, akDataParams, callback);
                break;
            default:
                callback.onComplete(null, new AsmException(Outcome.FAILURE, "Invalid Biometric keyType."));
        }
    }

    private BiometricRegKeyType validateKeyType(String biometricKeyType)
    {
        if (biometricKeyType == null)
        {
            throw new AsmException(Outcome.FAILURE, "Biometric keyType is null.");
        }

        try
        {
            // valueOf matches enum names exactly, so a value such as "bound" is rejected as
            // invalid.
            return BiometricRegKeyType.valueOf(biometricKeyType);
        }
        catch (IllegalArgumentException e)
        {
            throw new AsmException(Outcome.FAILURE, "Invalid biometric keyType.");
        }
    }

    /**
     * Replaces any earlier fallback and returns this, which allows the chained construction used
     * by the selector.
     */
    public IAuthenticatorKernel setFallbackKernel(ICryptoLayer cryptoLayer, IAuthenticatorDescriptor descriptor)
    {
        mFallbackKernel = new KsUafAuthenticatorKernel(cryptoLayer, descriptor);
        return this;
    }
}
