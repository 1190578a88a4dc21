/*
 * Describes a biometric authenticator to the framework. The constructor fills the inherited
 * mAAIDInfoList with AAID entries keyed by label. The getters supply its title, description and
 * icon resource ids, its selector and matcher classes, and the verification methods it declares.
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

public class UnboundBiometricDescriptor extends IAuthenticatorDescriptor {

    public UnboundBiometricDescriptor(Context context) {
        // Each entry's label matches the key it is stored under.
        AAIDInfo info = new AAIDInfo();
        info.aaid = "4e4e#40aa";
        info.label = "NNL_KS_UAF";

        // putAndCreate receives the map, the label key and the current entry. Its return value
        // becomes the object whose aaid and label are set for the next label, so the entries are
        // chained through this helper, not built with new.
        info = ConnectionRouteSwitchingUtils.putAndCreate(mAAIDInfoList, "NNL_KS_UAF", info);
        info.aaid = "4e4e#40ab";
        info.label = "NNL_KS_SFT_UAF";

        info = ConnectionRouteSwitchingUtils.putAndCreate(mAAIDInfoList, "NNL_KS_SFT_UAF", info);
        info.aaid = "4e4e#40ac";
        info.label = "NNL_KS_RSA_UAF";

        info = ConnectionRouteSwitchingUtils.putAndCreate(mAAIDInfoList, "NNL_KS_RSA_UAF", info);
        info.aaid = "4e4e#40ad";
        info.label = "NNL_KS_SFT_RSA_UAF";

        info = ConnectionRouteSwitchingUtils.putAndCreate(mAAIDInfoList, "NNL_KS_SFT_RSA_UAF", info);
        info.aaid = "4e4e#40ae";
        info.label = "NNL_KS_SE_UAF";

        info = ConnectionRouteSwitchingUtils.putAndCreate(mAAIDInfoList, "NNL_KS_SE_UAF", info);
        info.aaid = "4e4e#40af";
        info.label = "NNL_KS_SE_RSA_UAF";
        // The final label, NNL_KS_SE_RSA_UAF, is stored with a plain put on mAAIDInfoList, with no
        // putAndCreate call.
        mAAIDInfoList.put("NNL_KS_SE_RSA_UAF",info);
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
    public int getIcon() {
        return DrawableIds.nnl_asm_native_bm_launcher_icon;
    }

    @Override
    public Class<? extends IAKSelector> getAuthenticatorSelectorClass() {
        return UnboundBiometricAkSelector.class;
    }

    /**
     * Uses the nested WeakMatcher class of BiometricMatcher, not BiometricMatcher itself.
     */
    @Override
    public Class<? extends IMatcher> getMatcherClass() {
        return BiometricMatcher.WeakMatcher.class;
    }

    /**
     * Declares three verification methods at once: fingerprint, eyeprint and faceprint.
     */
    @Override
    public EnumSet<UserVerification> getUserVerification() {
        return EnumSet.of(com.dorrotro.android.client.asm.api.UserVerification.USER_VERIFY_FINGERPRINT ,
                com.dorrotro.android.client.asm.api.UserVerification.USER_VERIFY_EYEPRINT  ,
                com.dorrotro.android.client.asm.api.UserVerification.USER_VERIFY_FACEPRINT  );
    }

    /**
     * Reports the matcher as AK-managed by returning true.
     */
    @Override
    public boolean isAKManagedMatcher() {
        return true;
    }
}
