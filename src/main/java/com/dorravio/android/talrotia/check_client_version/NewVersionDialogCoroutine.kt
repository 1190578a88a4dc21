/*
 * Configures the optional update dialog with two buttons. Cancel only runs the callback, so the
 * app carries on. Confirm opens the store chooser or the download page and then runs the callback
 * as well.
 */
package com.dorravio.android.talrotia.check_client_version

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.dorravio.android.talrotia.R
import com.dorravio.android.request.DomainReplaceUtil
import ui.dialog.TwinButtonMessageDialog

object NewVersionDialogCoroutine {
    fun configureNewVersionDialog(callback: (() -> Unit)?, activity: Activity,  builder: TwinButtonMessageDialog.Builder) {
        builder.setTitle(R.string.com_talrotia_checkversion_title)
        builder.setMessage(R.string.com_talrotia_checkversion_D)
        builder.setButtonLeft(R.string.com_talrotia_cancel) {
            onCancelClicked(callback)
        }
        builder.setButtonRight(R.string.com_talrotia_confirm) {
            onConfirmClicked(activity, builder, callback)
        }
    }

    private fun onCancelClicked(callback: (() -> Unit)?) {
        callback?.invoke()
    }
    private fun onConfirmClicked(activity: Activity, builder: TwinButtonMessageDialog.Builder, callback: (() -> Unit)?) {
        // Unlike the forced update, the download page routes here do not finish the activity; only
        // the store route does, inside openMarketAndFinish.
        if (ClientVersionChecker.isPlayStoreInstalled(activity)) {
            try {
                ClientVersionChecker.openMarketAndFinish(activity)
            } catch (e: Throwable) {
                // Opening a store failed, fall back to the download page
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW,
                        Uri.parse(DomainReplaceUtil.getReplacedUrl("https://wc.download.example/webapp/qr/app_apk")))
                )
            }
        } else {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW,
                    Uri.parse(DomainReplaceUtil.getReplacedUrl("https://wc.download.example/webapp/qr/app_apk")))
            )
        }
        // Runs after either route, including when the store route threw and the download page
        // opened instead, so the caller's flow resumes whichever way the update was offered.
        callback?.invoke()
    }
}
