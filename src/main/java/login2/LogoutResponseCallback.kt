/*
 * Result callback for a logout request: any response is ignored, and only a failure is logged as a
 * warning.
 */
package login2

import logging.Logger2
import app.network.ResultCallback
import com.dorravio.android.request.DefaultResponse

class LogoutResponseCallback : ResultCallback<DefaultResponse> {
    override fun onResponse(response: DefaultResponse?) {
        // do nothing
    }

    override fun onFailure(t: Throwable) {
        Logger2.w(t, "onLogout postUserLogout failed")
    }
}
