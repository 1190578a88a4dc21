/*
 * Decides whether to continue after company verification: failures are logged and continue, and a
 * terminated company gets a blocking dialog whose button ends the app.
 */
package com.dorravio.android.talrotia

import android.view.View
import ui.dialog.BaseMessageDialog
import com.dorravio.android.request.ResponseCallback
import com.dorravio.android.request.login.ums.model.VerifyCompanyObject
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.external.utils.AuxiliaryUtil
import kotlin.system.exitProcess
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import logging.Logger

class VerifyCompanyCallback(private val callback: () -> Unit) : ResponseCallback<VerifyCompanyObject> {

  override fun onFailure(t: Throwable) {
    Logger.w(t, "requestVerifyCompany failed")
    callback.invoke()
  }

  override fun onResponse(response: VerifyCompanyObject?) {
    // The skip check comes before the response is read, so even a terminated company continues.
    if (CommonUtils.isSkipCompanyVerify()) {
      callback.invoke()
      return
    }
    // Comparing with true treats a null flag or null response as not terminated.
    if (response != null && response.isTerminated == true) {
      // MainScope runs the dialog on the main thread.
      MainScope().launch {
        val activity = AuxiliaryUtil.getCurActivity()
        BaseMessageDialog.showSingleButtonMessageDialog(activity) {
          setTitle(R.string.com_talrotia_checkversion_title)
          setMessage(R.string.com_talrotia_checkversion_termination)
          setButton(R.string.com_talrotia_checkversion_close) {
            forceExit(it)
          }
        }
      }
    } else {
      callback.invoke()
    }
  }

  private fun forceExit(view: View) {
    val activity = AuxiliaryUtil.getMainActivity()
    activity?.finish()
    // The process ends here, so the callback never runs on this path.
    exitProcess(0)
  }
}
