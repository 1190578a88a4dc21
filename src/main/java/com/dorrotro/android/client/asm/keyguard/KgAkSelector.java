/*
 * Builds the kernel selector of the screen-lock authenticator, initializing the generic selector
 * in key store mode only while the device has a secure lock.
 */
package com.dorrotro.android.client.asm.keyguard;

import android.app.KeyguardManager;
import android.content.Context;

import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.asm.akselector.generic.GenericAKSelector;
import com.dorrotro.android.client.asm.authenticator.KSUtils;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.Logger;

/**
 * Kernel selector of the screen-lock (keyguard) authenticator: available only while the device has
 * a secure screen lock.
 */
public class KgAkSelector extends GenericAKSelector {

    public KgAkSelector(Context context, ProtocolType protocolType, IAuthenticatorDescriptor descriptor,
                        IMatcher matcher, IAuthenticatorDescriptor.AAIDInfo aaid) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // With no keyguard service or no secure lock (PIN, pattern or password), init is never
        // called and the constructor just logs and returns.
        if (keyguardManager == null || !keyguardManager.isDeviceSecure()) {
            Logger.w("KgAkSelector", "No secure screen lock, disabling the ASM");
            return;
        }
        // Reached only with a secure lock; the caller's arguments go through unchanged, with
        // KSUtils.AkMode.KS as the kernel mode.
        init(context, protocolType, descriptor, matcher, KSUtils.AkMode.KS, aaid);
    }
}
