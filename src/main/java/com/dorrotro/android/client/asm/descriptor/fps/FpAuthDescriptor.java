/*
 * Describes the fingerprint authenticator and registers its six AAIDs by label. Its matcher class,
 * icon, title, description and verification methods each depend on useBiometric. That check runs
 * again on every call and uses the Android version and, on P and Q, a per-device setting from
 * FingerprintUIConfig. The AK selector and the TEE matcher protection do not change.
 */
package com.dorrotro.android.client.asm.descriptor.fps;

import android.content.Context;
import android.os.Build;

import helpers.ConnectionRouteSwitchingUtils;

import com.dorrotro.android.client.asm.akselector.fps.FpAkSelector;
import com.dorrotro.android.client.asm.api.MatcherProtection;
import com.dorrotro.android.client.asm.api.UserVerification;
import com.dorrotro.android.client.asm.authui.fps.BiometricMatcher;
import com.dorrotro.android.client.asm.authui.fps.FpMatcher;
import com.dorrotro.android.client.asm.json.FingerprintUIConfig;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.util.EnumSet;

import app.res.DrawableIds;
import app.res.StringResourceIds;

public class FpAuthDescriptor extends IAuthenticatorDescriptor {

    /**
     * Kept for useBiometric, which every version-dependent getter below calls with it.
     */
    public final Context context;

    public FpAuthDescriptor(Context context) {
        this.context = context;

        AAIDInfo aaidInfo = new AAIDInfo();
        aaidInfo.aaid = "4e4e#4010";
        aaidInfo.label = "NNL_KS_UAF";
        // Uses the same putAaidInfo chaining as the other descriptors: the returned object is
        // filled in for the next label, and only the last entry is put into the map directly.
        aaidInfo = ConnectionRouteSwitchingUtils.putAaidInfo(mAAIDInfoList, "NNL_KS_UAF", aaidInfo);

        aaidInfo.aaid = "4e4e#4013";
        aaidInfo.label = "NNL_KS_SFT_UAF";
        aaidInfo = ConnectionRouteSwitchingUtils.putAaidInfo(mAAIDInfoList, "NNL_KS_SFT_UAF", aaidInfo);

        aaidInfo.aaid = "4e4e#4018";
        aaidInfo.label = "NNL_KS_RSA_UAF";
        aaidInfo = ConnectionRouteSwitchingUtils.putAaidInfo(mAAIDInfoList, "NNL_KS_RSA_UAF", aaidInfo);

        aaidInfo.aaid = "4e4e#40a1";
        aaidInfo.label = "NNL_KS_SFT_RSA_UAF";
        aaidInfo = ConnectionRouteSwitchingUtils.putAaidInfo(mAAIDInfoList, "NNL_KS_SFT_RSA_UAF", aaidInfo);

        aaidInfo.aaid = "4e4e#4038";
        aaidInfo.label = "NNL_KS_SE_UAF";
        aaidInfo = ConnectionRouteSwitchingUtils.putAaidInfo(mAAIDInfoList, "NNL_KS_SE_UAF", aaidInfo);

        aaidInfo.aaid = "4e4e#403a";
        aaidInfo.label = "NNL_KS_SE_RSA_UAF";
        mAAIDInfoList.put("NNL_KS_SE_RSA_UAF", aaidInfo);
    }

    @Override
    public Class<? extends IMatcher> getMatcherClass() {
        // The biometric path uses the strong BiometricMatcher variant; otherwise the
        // fingerprint-only FpMatcher is used.
        return useBiometric(context)
                ? BiometricMatcher.StrongMatcher.class : FpMatcher.class;
    }

    @Override
    public Class<? extends IAKSelector> getAuthenticatorSelectorClass() {
        return FpAkSelector.class;
    }

    @Override
    public int getIcon() {
        return useBiometric(context)
                ? DrawableIds.nnl_asm_native_bm_launcher_icon : DrawableIds.nnl_asm_native_fps_launcher_icon;
    }

    @Override
    public int getTitle() {
        return useBiometric(context)
                ? StringResourceIds.nnl_asm_native_fps_bm_title : StringResourceIds.nnl_asm_native_fps_title;
    }

    @Override
    public int getDescription() {
        return useBiometric(context)
                ? StringResourceIds.nnl_asm_native_fps_bm_description : StringResourceIds.nnl_asm_native_fps_description;
    }

    @Override
    public EnumSet<UserVerification> getUserVerification() {
        // The biometric path also reports eyeprint and faceprint, while the other path reports
        // fingerprint alone.
        return useBiometric(context)
                ? EnumSet.of(
                UserVerification.USER_VERIFY_FINGERPRINT,
                UserVerification.USER_VERIFY_EYEPRINT,
                UserVerification.USER_VERIFY_FACEPRINT)
                : EnumSet.of(UserVerification.USER_VERIFY_FINGERPRINT);
    }

    @Override
    public MatcherProtection getMatcherProtection() {
        // Fixed whatever useBiometric returns.
        return MatcherProtection.MATCHER_PROTECTION_TEE;
    }

    @Override
    public boolean isAKManagedMatcher() {
        return true;
    }

    public static boolean useBiometric(Context context) {
        // For example, SDK 27 gives false and SDK 30 gives true without reading any config. SDK 28
        // or 29 asks the current device entry in FingerprintUIConfig.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        }
        return FingerprintUIConfig.get(context).currentDevice().useBiometric();
    }
}
