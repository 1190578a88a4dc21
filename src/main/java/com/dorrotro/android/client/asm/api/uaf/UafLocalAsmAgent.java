package com.dorrotro.android.client.asm.api.uaf;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.core.uaf.AuthenticatorCore;
import com.dorrotro.android.client.asm.descriptor.fps.BiometricClass25Descriptor;
import com.dorrotro.android.client.asm.descriptor.fps.FpAuthDescriptor;
import com.dorrotro.android.client.asm.descriptor.fps.FpAuthNexusDescriptor;
import com.dorrotro.android.client.asm.descriptor.fps.SilentRegDescriptor;
import com.dorrotro.android.client.asm.descriptor.fps.UnboundBiometricDescriptor;
import com.dorrotro.android.client.asm.descriptor.pin.pinAuthDescriptor;
import com.dorrotro.android.client.asm.keyguard.KgAuthDescriptor;
import com.dorrotro.android.client.asm.presence.PresenceAuthDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.silent.MyAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.watch.WatchAuthenticatorDescriptor;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.uaf.asm.ASM;

import java.util.ArrayList;
import java.util.List;

/**
 * The ASM embedded in this application, reached in-process by the UAF client
 * (UAFLocalASMCommunicationClientAsync). It holds one AuthenticatorCore per AAID of each
 * authenticator descriptor the SDK ships; authenticators the device can't run are left out.
 */
public class UafLocalAsmAgent implements IUafAsmBinder {

    private static final String TAG = "UafLocalAsmAgent";

    private static UafLocalAsmAgent sInstance;

    public final Context context;
    public final ASM asm;

    public static synchronized UafLocalAsmAgent instance(Context context) {
        if (sInstance == null) {
            sInstance = new UafLocalAsmAgent(context.getApplicationContext());
        }
        return sInstance;
    }

    UafLocalAsmAgent(Context context) {
        this.context = context;
        asm = new ASM(context);
        List<IAuthenticatorDescriptor> descriptors = new ArrayList<>();
        descriptors.add(fingerprintDescriptor(context));
        descriptors.add(new BiometricClass25Descriptor(context));
        descriptors.add(new UnboundBiometricDescriptor(context));
        descriptors.add(new SilentRegDescriptor(context));
        descriptors.add(new pinAuthDescriptor(context));
        descriptors.add(new KgAuthDescriptor(context));
        descriptors.add(new PresenceAuthDescriptor(context));
        descriptors.add(new MyAuthenticatorDescriptor(context));
        descriptors.add(new WatchAuthenticatorDescriptor(context));
        for (IAuthenticatorDescriptor descriptor : descriptors) {
            for (IAuthenticatorDescriptor.AAIDInfo aaidInfo : descriptor.getAAIDInfo().values()) {
                try {
                    AuthenticatorCore core = new AuthenticatorCore(context, descriptor, aaidInfo, ProtocolType.UAF);
                    if (core.isAvailable()) {
                        asm.addAuthenticator(core);
                    }
                } catch (RuntimeException e) {
                    Logger.w(TAG, "Authenticator " + aaidInfo.aaid + " is not available", e);
                }
            }
        }
    }

    /** The Nexus variant stands in for the fingerprint descriptor on Nexus devices (it refuses others). */
    private static IAuthenticatorDescriptor fingerprintDescriptor(Context context) {
        try {
            return new FpAuthNexusDescriptor(context);
        } catch (AsmException e) {
            return new FpAuthDescriptor(context);
        }
    }

    @Override
    public ComponentName getComponentName() {
        return new ComponentName(context.getPackageName(), ASM.class.getName());
    }

    @Override
    public Drawable getIcon() {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    /** In-process: there is nothing to bind. */
    @Override
    public boolean bind() {
        return true;
    }

    @Override
    public void unbind() {
    }

    @Override
    public IUafAsmApi getAsmApi() {
        return asm;
    }
}
