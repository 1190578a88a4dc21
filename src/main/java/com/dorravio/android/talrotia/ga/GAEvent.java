/*
 * Holds string constants naming tracking events for shortcuts, login outcomes, back navigation and
 * exit choices, each marked @Keep so code shrinking retains them.
 */
package com.dorravio.android.talrotia.ga;

import androidx.annotation.Keep;

public class GAEvent {

	@Keep
	public static final String shortcut = "Shortcut_";

	@Keep
	public static final String loginOK = "Login_OK";

	@Keep
	public static final String loginAutologin = "Login_Autologin";

	@Keep
	public static final String loginRememberMe = "Login_Remember_me";

	@Keep
	public static final String backDevice = "Back_device";

	@Keep
	public static final String backButton = "Back_button";

	@Keep
	public static final String exitOK = "Exit_OK";

	@Keep
	public static final String exitCancel = "Exit_Cancel";


}
