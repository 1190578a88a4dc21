/*
 * Describes an authenticator that uses BiometricClass25Matcher and BiometricClass25AkSelector and
 * offers fingerprint, eyeprint and faceprint verification. Its constructor registers six AAIDs in
 * the inherited mAAIDInfoList, each keyed by its label.
 */
package com.dorrotro.android.client.asm.descriptor.fps;

import android.content.Context;

import helpers.ConnectionRouteSwitchingUtils;

import com.dorrotro.android.client.asm.akselector.fps.BiometricClass25AkSelector;
import com.dorrotro.android.client.asm.api.UserVerification;
import com.dorrotro.android.client.asm.authui.fps.BiometricClass25Matcher;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.util.EnumSet;

import app.res.DrawableIds;
import app.res.StringResourceIds;

public class BiometricClass25Descriptor extends IAuthenticatorDescriptor {
    public BiometricClass25Descriptor(Context context) {
        AAIDInfo aaidInfo = new AAIDInfo();
        aaidInfo.aaid = "4e4e#40b1";
        aaidInfo.label = "NNL_KS_UAF";
        // The entry goes in through ConnectionRouteSwitchingUtils.putAaidInfo, and the object it
        // returns is filled in for the next label. The key passed always equals the label set just
        // before it.
        aaidInfo = ConnectionRouteSwitchingUtils.putAaidInfo(mAAIDInfoList, "NNL_KS_UAF", aaidInfo);

        aaidInfo.aaid = "4e4e#40b2";
        aaidInfo.label = "NNL_KS_SFT_UAF";
        aaidInfo = ConnectionRouteSwitchingUtils.putAaidInfo(mAAIDInfoList, "NNL_KS_SFT_UAF", aaidInfo);

        aaidInfo.aaid = "4e4e#40b3";
        aaidInfo.label = "NNL_KS_RSA_UAF";
        aaidInfo = ConnectionRouteSwitchingUtils.putAaidInfo(mAAIDInfoList, "NNL_KS_RSA_UAF", aaidInfo);

        aaidInfo.aaid = "4e4e#40b4";
        aaidInfo.label = "NNL_KS_SFT_RSA_UAF";
        aaidInfo = ConnectionRouteSwitchingUtils.putAaidInfo(mAAIDInfoList, "NNL_KS_SFT_RSA_UAF", aaidInfo);

        aaidInfo.aaid = "4e4e#40b5";
        aaidInfo.label = "NNL_KS_SE_UAF";
        aaidInfo = ConnectionRouteSwitchingUtils.putAaidInfo(mAAIDInfoList, "NNL_KS_SE_UAF", aaidInfo);

        aaidInfo.aaid = "4e4e#40b6";
        aaidInfo.label = "NNL_KS_SE_RSA_UAF";
        // The last entry goes straight into the map rather than through putAaidInfo.
        mAAIDInfoList.put("NNL_KS_SE_RSA_UAF", aaidInfo);
    }

    @Override
    public Class<? extends IMatcher> getMatcherClass() {
        return BiometricClass25Matcher.class;
    }

    @Override
    public Class<? extends IAKSelector> getAuthenticatorSelectorClass() {
        return BiometricClass25AkSelector.class;
    }

    @Override
    public int getIcon() {
        // Icon, title and description are the same resource IDs that SilentRegDescriptor returns.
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
        // Builds a new EnumSet on each call, so callers may change it without affecting later
        // results.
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
