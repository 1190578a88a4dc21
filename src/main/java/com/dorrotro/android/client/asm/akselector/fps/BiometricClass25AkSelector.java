/*
 * Builds a biometric authenticator kernel only when the device looks able to use it; otherwise it
 * leaves the kernel null, which disables the ASM. The constructor checks the API level and the
 * biometric hardware. It then wires a main kernel over a fingerprint-mode crypto layer, with a
 * fallback kernel over a keystore-mode layer, both sharing the same matcher and AAID.
 * getAuthenticatorKernel hands out that single kernel, and the inherited generic init is never
 * run.
 */
package com.dorrotro.android.client.asm.akselector.fps;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;

import com.dorrotro.android.client.asm.akselector.generic.GenericAKSelector;
import com.dorrotro.android.client.asm.authenticator.BiometricClass25AuthenticatorKernel;
import com.dorrotro.android.client.asm.authenticator.KSUtils;
import com.dorrotro.android.client.asm.authenticator.KsUafCryptoLayer;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.utils.Logger;

/**
 * This class is AKSelector for Class2.5 Authenticator kernel.
 *
 */
public class BiometricClass25AkSelector extends GenericAKSelector
{
    /**
     * Stays null when any constructor check returns early, and callers then receive null from
     * getAuthenticatorKernel.
     */
    public IAuthenticatorKernel kernel = null;

    /**
     * Each early return below only logs a warning, so a failed check raises no exception and
     * simply leaves a null kernel.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public BiometricClass25AkSelector(Context context, ProtocolType protocolType, IAuthenticatorDescriptor descriptor,
                                      IMatcher matcher, IAuthenticatorDescriptor.AAIDInfo aaid)
    {
        // Check to see if Android P or above
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        {
            Logger.w("BiometricClass25AkSelector", "Android version should be P or above, disabling the ASM");
            return;
        }

        // From API 29 (Q) the BiometricManager answer is used; on API 28 only the fingerprint
        // system feature is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            BiometricManager biometricManager = context.getSystemService(BiometricManager.class);
            if (biometricManager == null)
            {
                Logger.w("BiometricClass25AkSelector", "BiometricManager not supported on the system, disabling the ASM");
                return;
            }

            int canAuth = biometricManager.canAuthenticate();
            // Only missing or unavailable hardware disables the ASM; any other result, such as no
            // enrolled biometrics, still builds the kernel.
            if (canAuth == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE ||
                    canAuth == BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE)
            {
                Logger.w("BiometricClass25AkSelector", "Biometric hardware not detected, disabling the ASM");
                return;
            }
        }
        else // For API less than 29
        {
            // Check to see if the fingerprint hardware is not available
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT))
            {
                Logger.w("BiometricClass25AkSelector", "Fingerprint hardware not detected, disabling the ASM");
                return;
            }
        }

        // The main kernel uses the FP crypto layer, the fallback kernel the plain keystore one
        kernel = new BiometricClass25AuthenticatorKernel(
                new KsUafCryptoLayer(context, matcher, KSUtils.AkMode.FP, aaid), descriptor)
                .setFallbackKernel(
                        new KsUafCryptoLayer(context, matcher, KSUtils.AkMode.KS, aaid), descriptor);
    }

    /**
     * Returns this class's kernel field rather than the inherited authenticatorKernel, which the
     * implicit no-arg super constructor leaves null.
     */
    @Override
    public IAuthenticatorKernel getAuthenticatorKernel()
    {
        return kernel;
    }
}
