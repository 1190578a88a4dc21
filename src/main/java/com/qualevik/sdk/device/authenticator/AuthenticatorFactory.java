/*
 * Picks one authenticator per process and caches it in a static field. BiometricPrompt is tried
 * when flag 0x100 is set on API P or later, then the FingerprintManager provider on API M or
 * later, then one of the Spass providers unless flag 0x20 is set. A candidate is returned straight
 * away only if its isAvailable is true, and later calls return the cached instance whatever flags
 * they pass.
 */
package com.qualevik.sdk.device.authenticator;

import android.content.Context;

import com.qualevik.sdk.device.authenticator.providers.BiometricPromptAuthenticator;
import com.qualevik.sdk.device.authenticator.providers.FingerprintAuthenticator;
import com.qualevik.sdk.device.authenticator.providers.SamsungAuthenticator;
import com.qualevik.sdk.device.authenticator.providers.SamsungDialogAuthenticator;
import com.qualevik.sdk.device.util.DeviceInfo;

public class AuthenticatorFactory
{
    static Authenticator instance;

    public static Authenticator create(Context context, int securityFlags)
    {
        if (instance == null) {
            try {
                // 0x100 allows the BiometricPrompt authenticator
                if (((securityFlags & 0x100) != 0) && (DeviceInfo.isAPIVersionP())) {
                    instance = new BiometricPromptAuthenticator(context);

                    if (instance.isAvailable()) {
                        return instance;
                    }
                }

                if (DeviceInfo.isAPIVersionM()) {
                    instance = new FingerprintAuthenticator(context);

                    if (instance.isAvailable()) {
                        return instance;
                    }
                }

                // 0x20 skips the Samsung authenticators, 0x1 selects the dialog variant
                if ((securityFlags & 0x20) == 0) {
                    if ((securityFlags & 1) != 0) {
                        instance = new SamsungDialogAuthenticator(context);
                    }
                    else {
                        instance = new SamsungAuthenticator(context);
                    }

                    if (instance.isAvailable()) {
                        return instance;
                    }
                }
            } catch (Exception e) {
                // An exception, for example SsdkUnsupportedException from a Spass provider
                // constructor, ends the search, and only its message is logged.
                DeviceInfo.log(e.getMessage());
            }
        }

        // Reached when no candidate was available or a constructor threw. Instance then holds the
        // last candidate whose constructor completed, even though its isAvailable was false, and
        // because it is non-null every later call returns it. It stays null only if no constructor
        // completed, and then the next call searches again.
        return instance;
    }
}
