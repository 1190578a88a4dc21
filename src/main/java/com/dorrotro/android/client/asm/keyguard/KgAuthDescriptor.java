/*
 * Describes the keyguard (device credential) authenticator. The constructor makes ten put calls
 * into mAAIDInfoList using six distinct labels. The overrides supply keyguard resources,
 * KgAkSelector, KgMatcher (which launches KgActivity) and three verification methods.
 */
package com.dorrotro.android.client.asm.keyguard;

import android.content.Context;

import com.dorrotro.android.client.asm.api.UserVerification;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.util.EnumSet;

import drawables.DrawableIds;
import kgres.StringIds;

public class KgAuthDescriptor extends IAuthenticatorDescriptor {
    public KgAuthDescriptor(Context context) {
        // Each AAIDInfo is a fresh instance, so later field writes never touch an entry already
        // stored.
        AAIDInfo info = new AAIDInfo();
        info.aaid = "4e4e#401e";
        info.label = "NNL_KS_UAF";
        mAAIDInfoList.put("NNL_KS_UAF", info);

        info = new AAIDInfo();
        info.aaid = "4e4e#401f";
        info.label = "NNL_KS_SFT_UAF";
        mAAIDInfoList.put("NNL_KS_SFT_UAF", info);

        info = new AAIDInfo();
        info.aaid = "4e4e#4022";
        info.label = "NNL_KS_RSA_UAF";
        mAAIDInfoList.put("NNL_KS_RSA_UAF", info);

        info = new AAIDInfo();
        info.aaid = "4e4e#40a2";
        info.label = "NNL_KS_SFT_RSA_UAF";
        mAAIDInfoList.put("NNL_KS_SFT_RSA_UAF", info);

        // The labels NNL_KS_UAF, NNL_KS_SFT_UAF, NNL_KS_RSA_UAF and NNL_KS_SFT_RSA_UAF are put a
        // second time here with other AAIDs. Which AAID a lookup by label returns depends on how
        // mAAIDInfoList.put handles a repeated key.
        info = new AAIDInfo();
        info.aaid = "4e4e#4020";
        info.label = "NNL_KS_UAF";
        mAAIDInfoList.put("NNL_KS_UAF", info);

        info = new AAIDInfo();
        info.aaid = "4e4e#4021";
        info.label = "NNL_KS_SFT_UAF";
        mAAIDInfoList.put("NNL_KS_SFT_UAF", info);

        info = new AAIDInfo();
        info.aaid = "4e4e#4023";
        info.label = "NNL_KS_RSA_UAF";
        mAAIDInfoList.put("NNL_KS_RSA_UAF", info);

        info = new AAIDInfo();
        info.aaid = "4e4e#40a3";
        info.label = "NNL_KS_SFT_RSA_UAF";
        mAAIDInfoList.put("NNL_KS_SFT_RSA_UAF", info);

        // The two SE labels are put only once each.
        info = new AAIDInfo();
        info.aaid = "4e4e#403c";
        info.label = "NNL_KS_SE_UAF";
        mAAIDInfoList.put("NNL_KS_SE_UAF", info);

        info = new AAIDInfo();
        info.aaid = "4e4e#403d";
        info.label = "NNL_KS_SE_RSA_UAF";
        mAAIDInfoList.put("NNL_KS_SE_RSA_UAF", info);
    }

    @Override
    public int getTitle() {
        return StringIds.nnl_kg_title;
    }

    @Override
    public int getDescription() {
        return StringIds.nnl_kg_description;
    }

    @Override
    public int getIcon() {
        return DrawableIds.nnl_kg_launcher_icon;
    }

    @Override
    public Class<? extends IAKSelector> getAuthenticatorSelectorClass() {
        // KgAkSelector and KgMatcher both come from this package. KgMatcher performs the check by
        // opening KgActivity.
        return KgAkSelector.class;
    }

    @Override
    public Class<? extends IMatcher> getMatcherClass() {
        return KgMatcher.class;
    }

    @Override
    public EnumSet<UserVerification> getUserVerification() {
        // Declares fingerprint, passcode and pattern together as this authenticator's verification
        // methods.
        return EnumSet.of(com.dorrotro.android.client.asm.api.UserVerification.USER_VERIFY_FINGERPRINT,
                com.dorrotro.android.client.asm.api.UserVerification.USER_VERIFY_PASSCODE,
                com.dorrotro.android.client.asm.api.UserVerification.USER_VERIFY_PATTERN  );
    }

    /**
     * Reports the matcher as AK-managed by returning true.
     */
    @Override
    public boolean isAKManagedMatcher() {
        return true;
    }

}
