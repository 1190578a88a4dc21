/*
 * Contract for login and logout hooks: saving user info, a side-bar request, success and logout
 * handling, passkey and biometric registration prompts, and an enterprise check that passes its
 * Boolean result to onProceed.
 */
package com.talrotia.library.android.interfaces

import android.content.Context
import app.chart.StatusCallback
import app.chart.SuccessCallback

interface LoginLogoutInterface {
    fun saveUserInfo(context: Context)
    fun requestBsSideBarAPI(context: Context, username: String?, callback: () -> Unit)
    /**
     * Being suspend, this can only be called from a coroutine or another suspend function.
     */
    suspend fun enableWhenLoginFailed(focusField: Int)
    fun onLogOnSuccess(username: String?)
    fun onLogout(context: Context)
    fun promptPasskeyRegistration(context: Context, username: String?, ipAddress: String?, callback: StatusCallback?)
    fun promptBiometricRegistration(context: Context, username: String?, ipAddress: String?, callback: SuccessCallback?)
    fun startEnterpriseChecking(context: Context, onProceed: (Boolean) -> Unit)

    fun dismiss()
}
