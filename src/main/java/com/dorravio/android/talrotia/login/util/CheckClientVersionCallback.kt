/*
 * Turns a network result callback into one lambda that gets a parsed version-check result from the
 * response's return and error codes.
 */
package com.dorravio.android.talrotia.login.util

import com.dorravio.android.talrotia.check_client_version.CheckClientVersionResponse
import com.dorravio.android.request.DefaultResponse
import app.network.ResultCallback

class CheckClientVersionCallback (
    private val callback: (CheckClientVersionResponse?) -> Unit
) : ResultCallback<DefaultResponse> {

    override fun onResponse(resp: DefaultResponse?) {
        if (resp != null) {
            callback(CheckClientVersionResponse.getResponse(resp.returnCode, resp.errorCode))
        } else {
            callback(null)
        }
    }

    /**
     * A failed request also passes null, so the lambda cannot tell a failure from a missing
     * response.
     */
    override fun onFailure(error: Throwable) {
        callback(null)
    }
}
