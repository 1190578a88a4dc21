/*
 * Describes an authenticator that performs no user verification. The constructor registers six
 * AAIDs, and the descriptor names GenericAKSelector as its selector and MyMatcher as its matcher.
 * It also supplies resource ids for its title, description and icon. Every getter returns a fixed
 * value, so the only state is the AAID map, which is filled once in the constructor.
 */
package com.dorrotro.android.client.asm.silent;

import android.content.Context;

import com.dorrotro.android.client.asm.akselector.generic.GenericAKSelector;
import com.dorrotro.android.client.asm.api.UserVerification;
import com.dorrotro.android.client.asm.sdk.IAKSelector;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import app.resources3.DrawableIds;
import silentres.StringIds;

/**
 * Descriptor of the silent authenticator, which performs no user verification.
 */
public class MyAuthenticatorDescriptor extends IAuthenticatorDescriptor
{

	/**
	 * The constructor adds six entries, each keyed by the same string as its label, so a lookup by
	 * label returns the entry with that AAID.
	 */
	public final HashMap<String, AAIDInfo> aaidInfos;

	public MyAuthenticatorDescriptor(Context context)
	{
		// HashMap grows past the initial capacity of 3 as the six entries below are added.
		this.aaidInfos = new HashMap<>(3);
		{
			// Each block builds one AAIDInfo and stores it under its label. Adding an AAID means
			// adding another such block with a distinct key, because a repeated key would replace
			// the earlier entry.
			IAuthenticatorDescriptor.AAIDInfo info = new AAIDInfo();
			info.aaid   = "4e4e#4090";
			info.label  = "NNL_KS_UAF";
			this.aaidInfos.put("NNL_KS_UAF", info);
		}
		{
			IAuthenticatorDescriptor.AAIDInfo info = new AAIDInfo();
			info.aaid   = "4e4e#4091";
			info.label  = "NNL_KS_SFT_UAF";
			this.aaidInfos.put("NNL_KS_SFT_UAF", info);
		}
		{
			IAuthenticatorDescriptor.AAIDInfo info = new AAIDInfo();
			info.aaid   = "4e4e#4092";
			info.label  = "NNL_KS_RSA_UAF";
			this.aaidInfos.put("NNL_KS_RSA_UAF", info);
		}
		{
			IAuthenticatorDescriptor.AAIDInfo info = new AAIDInfo();
			info.aaid   = "4e4e#40a5";
			info.label  = "NNL_KS_SFT_RSA_UAF";
			this.aaidInfos.put("NNL_KS_SFT_RSA_UAF", info);
		}
		{
			IAuthenticatorDescriptor.AAIDInfo info = new AAIDInfo();
			info.aaid   = "4e4e#403f";
			info.label  = "NNL_KS_SE_UAF";
			this.aaidInfos.put("NNL_KS_SE_UAF", info);
		}
		{
			IAuthenticatorDescriptor.AAIDInfo info = new AAIDInfo();
			info.aaid   = "4e4e#4040";
			info.label  = "NNL_KS_SE_RSA_UAF";
			this.aaidInfos.put("NNL_KS_SE_RSA_UAF", info);
		}
	}

	/**
	 * Returns the field itself rather than a copy, so changes made through the returned map show
	 * up in later calls.
	 */
	@Override
	public Map<String, AAIDInfo> getAAIDInfo()
	{
		return this.aaidInfos;
	}

	/**
	 * This method returns the authenticator selector class
	 */
	@Override
	public Class<? extends IAKSelector> getAuthenticatorSelectorClass()
	{
		return GenericAKSelector.class;
	}

	/**
	 * This method returns the matcher class
	 */
	@Override
	public Class<? extends IMatcher> getMatcherClass()
	{
		return MyMatcher.class;
	}

	/**
	 * @return a string id describing the ASM
	 */
	@Override
	public int getDescription()
	{
		return StringIds.nnl_asm_silent_description;
	}

	/**
	 * @return a drawable id for an icon representing the ASM
	 */
	@Override
	public int getIcon()
	{
		return DrawableIds.nnl_asm_silent_launcher_icon;
	}

	/**
	 * @return a string id naming the ASM
	 */
	@Override
	public int getTitle()
	{
		return StringIds.nnl_asm_silent_title;
	}

	/**
	 * @return USER_VERIFY_NONE
	 */
	@Override
	public java.util.EnumSet<UserVerification> getUserVerification()
	{
		return EnumSet.of(UserVerification.USER_VERIFY_NONE);
	}
}
