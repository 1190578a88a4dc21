/*
 * Describes an authenticator that pairs BiometricMatcher.SilentRegMatcher with
 * UnboundBiometricAkSelector and offers fingerprint, eyeprint and faceprint verification. Its
 * constructor registers six AAIDs by label in the inherited mAAIDInfoList.
 */
package com.dorrotro.android.client.asm.descriptor.fps;

import android.content.Context;

import helpers.ConnectionRouteSwitchingUtils;

import com.dorrotro.android.client.asm.akselector.fps.UnboundBiometricAkSelector;
import com.dorrotro.android.client.asm.api.UserVerification;
import com.dorrotro.android.client.asm.authui.fps.BiometricMatcher;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.util.EnumSet;

import app.res.DrawableIds;
import app.res.StringResourceIds;

public class SilentRegDescriptor extends IAuthenticatorDescriptor {
    public SilentRegDescriptor(Context context) {
        AAIDInfo aaidInfo = new AAIDInfo();
        aaidInfo.aaid = "4e4e#40b7";
        aaidInfo.label = "NNL_KS_UAF";
        // Each label goes in through putAaidInfo, whose returned object is reused for the next
        // label. The map key always equals the label set just before it.
        aaidInfo = ConnectionRouteSwitchingUtils.putAaidInfo(mAAIDInfoList, "NNL_KS_UAF", aaidInfo);

        aaidInfo.aaid = "4e4e#40b8";
        aaidInfo.label = "NNL_KS_SFT_UAF";
        aaidInfo = ConnectionRouteSwitchingUtils.putAaidInfo(mAAIDInfoList, "NNL_KS_SFT_UAF", aaidInfo);

        aaidInfo.aaid = "4e4e#40b9";
        aaidInfo.label = "NNL_KS_RSA_UAF";
        aaidInfo = ConnectionRouteSwitchingUtils.putAaidInfo(mAAIDInfoList, "NNL_KS_RSA_UAF", aaidInfo);

        aaidInfo.aaid = "4e4e#40ba";
        aaidInfo.label = "NNL_KS_SFT_RSA_UAF";
        aaidInfo = ConnectionRouteSwitchingUtils.putAaidInfo(mAAIDInfoList, "NNL_KS_SFT_RSA_UAF", aaidInfo);

        aaidInfo.aaid = "4e4e#40bb";
        aaidInfo.label = "NNL_KS_SE_UAF";
        aaidInfo = ConnectionRouteSwitchingUtils.putAaidInfo(mAAIDInfoList, "NNL_KS_SE_UAF", aaidInfo);

        aaidInfo.aaid = "4e4e#40bc";
        aaidInfo.label = "NNL_KS_SE_RSA_UAF";
        // Only this last label is put into the map directly.
        mAAIDInfoList.put("NNL_KS_SE_RSA_UAF", aaidInfo);
    }

    @Override
    public Class<? extends IMatcher> getMatcherClass() {
        return BiometricMatcher.SilentRegMatcher.class;
    }

    @Override
    public Class<? extends IAKSelector> getAuthenticatorSelectorClass() {
        return UnboundBiometricAkSelector.class;
    }

    @Override
    public int getIcon() {
        // Icon, title and description use the same resources as BiometricClass25Descriptor, so the
        // two show the same text and icon.
        return DrawableIds.nnl_asm_native_bm_launcher_icon;
    }

    @Override
    public int getTitle() {
        return StringResourceIds.nnl_asm_native_fps_bm_title;
    }

    @Override
    public int getDescription() {
        return StringResourceIds.nnl_asm_native_fps_bm_description;
    }

    @Override
    public EnumSet<UserVerification> getUserVerification() {
        // Returns a fresh EnumSet on each call.
        return EnumSet.of(
                UserVerification.USER_VERIFY_FINGERPRINT,
                UserVerification.USER_VERIFY_EYEPRINT,
                UserVerification.USER_VERIFY_FACEPRINT);
    }

    @Override
    public boolean isAKManagedMatcher() {
        return true;
    }
}
