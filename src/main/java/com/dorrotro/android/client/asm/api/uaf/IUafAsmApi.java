/*
 * Declares two ways to handle a UAF message with an activity proxy and an executor string: one
 * returns the string result directly, and the other delivers it to a completion callback.
 */
package com.dorrotro.android.client.asm.api.uaf;

import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;

/**
 * 
 * Entry points for processing UAF ASM messages.
 *
 */
public interface IUafAsmApi
{
	String process(String uafMessage, ActivityProxy activity, String executor);
	
	void processAsync(String uafMessage, ActivityProxy activity, String executor, ICompletionCallback<String> callback);
}
