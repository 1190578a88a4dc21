/*
 * Holds @Keep string constants naming two screens: login and disclaimer.
 */
package com.dorravio.android.talrotia.ga;

import androidx.annotation.Keep;

public class GAScreen {

	@Keep
	public static final String login = "Login";

	@Keep
	public static final String disclaimer = "Disclaimer";

}
