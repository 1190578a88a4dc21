package com.dorrotro.android.client.asm.akselector.fps;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.asm.akselector.generic.GenericAKSelector;
import com.dorrotro.android.client.asm.authenticator.KSUtils;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.Logger;

/**
 * Kernel selector of the fingerprint authenticator: keys bound to fingerprint verification, on
 * devices that have a fingerprint sensor. Without one the authenticator has no kernel and the ASM
 * leaves it out.
 */
public class FpAkSelector extends GenericAKSelector {

    public FpAkSelector(Context context, ProtocolType protocolType, IAuthenticatorDescriptor descriptor,
                        IMatcher matcher, IAuthenticatorDescriptor.AAIDInfo aaid) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            Logger.w("FpAkSelector", "Fingerprint hardware not detected, disabling the ASM");
            return;
        }
        init(context, protocolType, descriptor, matcher, KSUtils.AkMode.FP, aaid);
    }
}
