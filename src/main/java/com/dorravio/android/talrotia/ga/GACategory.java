/*
 * Holds string constants naming tracking categories, each marked @Keep so code shrinking retains
 * them.
 */
package com.dorravio.android.talrotia.ga;

import androidx.annotation.Keep;

public class GACategory {

	@Keep
	public static final String shortCut = "Shortcut";

	@Keep
	public static final String login = "Login";

	@Keep
	public static final String back = "Back";

	@Keep
	public static final String exit = "Exit";



}
