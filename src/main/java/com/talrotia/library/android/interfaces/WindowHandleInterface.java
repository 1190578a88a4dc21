package com.talrotia.library.android.interfaces;

import android.content.Context;

/**
 * Callback interface to let the host activity show and dismiss its windows: the login/logout pop
 * and the exit confirmation.
 */
public interface WindowHandleInterface {

	void showExitPop();

	void showLoginOrLogoutPop(Context context);

	void dismissLoginOrLogoutPop();

	boolean isWindowShowing();
}
