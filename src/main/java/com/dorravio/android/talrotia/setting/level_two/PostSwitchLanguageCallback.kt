/*
 * Logs a warning when posting the language switch to the trade server fails, and ignores any
 * response.
 */
package com.dorravio.android.talrotia.setting.level_two

import app.network.ResultCallback
import com.dorravio.android.request.DefaultResponse
import logging.Logger2

class PostSwitchLanguageCallback : ResultCallback<DefaultResponse> {
    override fun onFailure(t: Throwable) {
        Logger2.w(t, "notifyTradeServer postSwitchLanguage failed")
    }

    override fun onResponse(response: DefaultResponse?) {
        // no-op
    }

}
