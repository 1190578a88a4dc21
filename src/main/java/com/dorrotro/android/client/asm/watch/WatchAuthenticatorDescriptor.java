package com.dorrotro.android.client.asm.watch;

import android.content.Context;

import com.dorrotro.android.client.asm.api.UserVerification;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.util.EnumSet;

import watchauth.DrawableResources;
import app.uaf.StringResources;

/**
 * Watch authenticator: one AAID, a presence-only claim, a custom transaction UI and a matcher
 * managed by the kernel.
 */
public class WatchAuthenticatorDescriptor extends IAuthenticatorDescriptor
{

    public WatchAuthenticatorDescriptor(Context context)
    {
        IAuthenticatorDescriptor.AAIDInfo info = new IAuthenticatorDescriptor.AAIDInfo();
        info.aaid = "4e4e#40b0";
        info.label = "NNL_KS_WATCH_UAF";
        // Adds to the base class map mAAIDInfoList instead of overriding getAAIDInfo. Key and
        // label are the same string.
        mAAIDInfoList.put("NNL_KS_WATCH_UAF", info);
    }



    /**
     * This method returns the authenticator selector class
     */
    @Override
    public Class<? extends IAKSelector> getAuthenticatorSelectorClass()
    {
        return WatchAKSelector.class;
    }

    /**
     * This method returns the matcher class
     */
    @Override
    public Class<? extends IMatcher> getMatcherClass()
    {
        return WatchAuthenticatorMatcher.class;
    }

    /**
     * @return a string id describing the ASM
     */
    @Override
    public int getDescription()
    {
        return StringResources.nnl_watch_description;
    }

    /**
     * @return a drawable id for an icon representing the ASM
     */
    @Override
    public int getIcon()
    {
        return DrawableResources.nnl_watch_launcher_icon;
    }

    /**
     * @return a string id naming the ASM
     */
    @Override
    public int getTitle()
    {
        return StringResources.nnl_watch_title;
    }


    /**
     * @return USER_VERIFY_PRESENCE
     */
    @Override
    public EnumSet<UserVerification> getUserVerification()
    {
        // Only user presence is claimed, not user verification.
        return EnumSet.of(UserVerification.USER_VERIFY_PRESENCE);
    }

    @Override
    public TransactionUI getTransactionUIType()
    {
        // Custom instead of any built-in transaction UI type.
        return TransactionUI.Custom;
    }

    @Override
    public boolean isAKManagedMatcher()
    {
        // Marks the matcher as kernel-managed. WatchAuthenticatorMatcher itself returns null from
        // authenticate, register and getMatcherDefinedParamsClassList.
        return true;
    }
}
