/*
 * Configures the forced update dialog, whose only button leads out of the app. It opens the store
 * chooser when the store app is installed and otherwise opens the download page, finishing the
 * activity on both routes. The dialog has no button that dismisses it and lets the app continue.
 */
package com.dorravio.android.talrotia.check_client_version

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.dorravio.android.talrotia.R
import com.dorravio.android.request.DomainReplaceUtil
import ui.dialog.SingleButtonMessageDialog

object MustUpdateDialogCoroutine {
    fun configureMustUpdateDialog( activity: Activity, builder: SingleButtonMessageDialog.Builder) {
        builder.setTitle(R.string.com_talrotia_checkversion_title)
        builder.setMessage(R.string.com_talrotia_checkversion_N)
        builder.setButton(R.string.com_talrotia_update) {
            onUpdateClicked(activity, builder)
        }
    }

    /**
     * The builder is passed in but not used here.
     */
    private fun onUpdateClicked(activity: Activity, builder: SingleButtonMessageDialog.Builder) {
        if (ClientVersionChecker.isPlayStoreInstalled(activity)) {
            try {
                ClientVersionChecker.openMarketAndFinish(activity)
            } catch (e: Throwable) {
                // Opening a store failed, fall back to the download page
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW,
                        Uri.parse(DomainReplaceUtil.getReplacedUrl("https://wc.download.example/webapp/qr/app_apk")))
                )
                activity.finish()
            }
        } else {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW,
                    Uri.parse(DomainReplaceUtil.getReplacedUrl("https://wc.download.example/webapp/qr/app_apk")))
            )
            activity.finish()
        }
    }
}
