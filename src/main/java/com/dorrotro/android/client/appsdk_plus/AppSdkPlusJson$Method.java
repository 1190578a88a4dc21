/*
 * Lists eleven method names; each constant's name() is exactly the lowercase identifier written
 * here.
 */
package com.dorrotro.android.client.appsdk_plus;

public enum AppSdkPlusJson$Method {
    register,
    authenticate,
    transact,
    checkRegPossible,
    checkAuthPossible,
    checkTransPossible,
    deregister,
    update,
    updateState,
    clearLocalRegistrations,
    hasPlatformAuthenticator,
}
