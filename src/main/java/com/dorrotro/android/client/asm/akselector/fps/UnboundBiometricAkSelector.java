package com.dorrotro.android.client.asm.akselector.fps;

import android.content.Context;

import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.asm.akselector.generic.GenericAKSelector;
import com.dorrotro.android.client.asm.authenticator.KSUtils;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;

/**
 * Kernel selector of the biometric authenticators whose keys are not bound to the biometric: the
 * matcher verifies the user and the key store key is used without a biometric unlock.
 */
public class UnboundBiometricAkSelector extends GenericAKSelector {

    public UnboundBiometricAkSelector(Context context, ProtocolType protocolType, IAuthenticatorDescriptor descriptor,
                                      IMatcher matcher, IAuthenticatorDescriptor.AAIDInfo aaid) {
        init(context, protocolType, descriptor, matcher, KSUtils.AkMode.KS, aaid);
    }
}
