/*
 * Thin wrappers around UmsVerifier's company, user and session checks. They fill in the
 * UAT-account flag on every call, and add the device UUID for the company and user checks. The
 * session check does not add a UUID.
 */
package com.talrotia.library.android.util

import android.content.Context

import app.login.ums.UmsVerifier

import com.dorravio.android.request.ResponseCallback
import com.dorravio.android.request.login.ums.model.VerifyCompanyObject

object VerifyUtil {
    /**
     * Re-evaluated on each access, so every request uses the current UAT status.
     */
    private val isUatAccount
        get() = CommonUtils.isUATAccount()

    @JvmStatic
    fun requestVerifyCompany(
        context: Context,
        requestListener: ResponseCallback<VerifyCompanyObject>,
    ) = UmsVerifier.requestVerifyCompany(context, requestListener, UUIDUtil.getUUID(context), isUatAccount)

    @JvmStatic
    fun requestVerifyUser(
        context: Context,
        requestListener: ResponseCallback<String>,
        userId: String,
        companyId: Int,
        isGuest: Boolean,
    ) = UmsVerifier.requestVerifyUser(context, requestListener, userId, UUIDUtil.getUUID(context), companyId, isUatAccount, isGuest)

    @JvmStatic
    fun requestVerifySession(
        context: Context,
        requestListener: ResponseCallback<String>,
        userId: String,
        timestamp: String,
        companyId: Int,
    ) = UmsVerifier.requestVerifySession(context, requestListener, userId, timestamp, companyId, isUatAccount)
}
