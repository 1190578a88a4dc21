/*
 * Callback that receives whether a register or unregister attempt succeeded.
 */
package com.talrotia.library.android.interfaces;

public interface GcmRegisterOrUnregisterInterface {
	public void registerOrUnregisterResult(boolean result);
}
