/*
 * Describes a PIN authenticator. The constructor registers six AAID entries under six distinct
 * labels in the inherited mAAIDInfoList. The overrides supply PIN resource ids, the generic
 * selector, PINMatcher, passcode verification and a settings flag.
 */
package com.dorrotro.android.client.asm.descriptor.pin;

import android.content.Context;

import com.dorrotro.android.client.asm.akselector.generic.GenericAKSelector;
import com.dorrotro.android.client.asm.api.UserVerification;
import com.dorrotro.android.client.asm.authui.pin.PINMatcher;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.util.EnumSet;

import app.resources2.DrawableIds;
import app.resources2.PinStringResources;

public class pinAuthDescriptor extends IAuthenticatorDescriptor {
    public pinAuthDescriptor(Context context) {
        // A fresh AAIDInfo is built for every label, so no two map entries share one object.
        // Reusing an instance would let later field writes change earlier entries.
        AAIDInfo info = new AAIDInfo();
        info.aaid = "4e4e#4006";
        info.label = "NNL_KS_UAF";
        mAAIDInfoList.put("NNL_KS_UAF", info);

        info = new AAIDInfo();
        info.aaid = "4e4e#4015";
        info.label = "NNL_KS_SFT_UAF";
        mAAIDInfoList.put("NNL_KS_SFT_UAF", info);

        info = new AAIDInfo();
        info.aaid = "4e4e#4019";
        info.label = "NNL_KS_RSA_UAF";
        mAAIDInfoList.put("NNL_KS_RSA_UAF", info);

        info = new AAIDInfo();
        info.aaid = "4e4e#40a0";
        info.label = "NNL_KS_SFT_RSA_UAF";
        mAAIDInfoList.put("NNL_KS_SFT_RSA_UAF", info);

        info = new AAIDInfo();
        info.aaid = "4e4e#4037";
        info.label = "NNL_KS_SE_UAF";
        mAAIDInfoList.put("NNL_KS_SE_UAF", info);

        info = new AAIDInfo();
        info.aaid = "4e4e#403b";
        info.label = "NNL_KS_SE_RSA_UAF";
        mAAIDInfoList.put("NNL_KS_SE_RSA_UAF", info);
    }

    @Override
    public int getTitle() {
        return PinStringResources.nnl_asm_pin_title;
    }

    @Override
    public int getDescription() {
        return PinStringResources.nnl_asm_pin_description;
    }

    @Override
    public int getIcon() {
        return DrawableIds.nnl_asm_pin_launcher_icon;
    }

    /**
     * Selection goes through GenericAKSelector rather than a PIN-specific selector class.
     */
    @Override
    public Class<? extends IAKSelector> getAuthenticatorSelectorClass() {
        return GenericAKSelector.class;
    }

    @Override
    public Class<? extends IMatcher> getMatcherClass() {
        return PINMatcher.class;
    }

    /**
     * Passcode is the only verification method this descriptor declares.
     */
    @Override
    public EnumSet<UserVerification> getUserVerification() {
        return EnumSet.of(UserVerification.USER_VERIFY_PASSCODE);
    }

    /**
     * This descriptor overrides hasSettings to report true.
     */
    @Override
    public boolean hasSettings() {
        return true;
    }
}
