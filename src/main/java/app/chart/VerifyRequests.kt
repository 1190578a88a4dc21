/*
 * Forwards company, session and user verification requests to UmsLoginRequests, adding the
 * UAT-account flag to each call and the device UUID where one is needed.
 */
package app.chart

import android.content.Context
import app.ums.UmsLoginRequests
import app.network.ResultCallback
import com.dorravio.android.request.login.ums.model.VerifyCompanyObject
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.UUIDUtil

object VerifyRequests {

    @JvmStatic
    fun requestVerifyCompany(context: Context, requestListener: ResultCallback<VerifyCompanyObject>) {
        UmsLoginRequests.requestVerifyCompany(context, requestListener, UUIDUtil.getUUID(context), isUatAccount)
    }

    @JvmStatic
    fun requestVerifySession(
        context: Context,
        requestListener: ResultCallback<String>,
        userId: String,
        timestamp: String,
        sessionTimeout: Int
    ) {
        // Unlike the company and user checks, the session check sends no device UUID.
        UmsLoginRequests.requestVerifySession(context, requestListener, userId, timestamp, sessionTimeout, isUatAccount)
    }

    @JvmStatic
    fun requestVerifyUser(
        context: Context,
        requestListener: ResultCallback<String>,
        userId: String,
        sessionTimeout: Int,
        isCnServerSelected: Boolean
    ) {
        UmsLoginRequests.requestVerifyUser(context, requestListener, userId, UUIDUtil.getUUID(context), sessionTimeout, isUatAccount, isCnServerSelected)
    }

    /**
     * This is a getter, so CommonUtils.isUATAccount() is checked on every request rather than
     * captured once.
     */
    val isUatAccount: Boolean
        get() {
            return CommonUtils.isUATAccount()
        }
}
