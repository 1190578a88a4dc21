/*
 * Handles completion of an out-of-band operation: it forwards the result type, reference ID and
 * operation names to DorsaDexOobLoginMonitor, then finishes the calling activity when one is
 * given.
 */
package app.dorsadex

import android.app.Activity
import com.dorravio.android.talrotia.passkey.DorsaDexOobLoginMonitor
import com.dorrotro.android.client.appsdk.AppSDK2
import com.dorrotro.android.client.appsdk.ResultType
import com.dorrotro.android.client.oobsdk.OobReceiver

class ResultCompletionListener : OobReceiver.ICompletionListener {
    override fun onComplete(
        callerActivity: Activity?,
        resultType: ResultType?,
        refID: String?,
        operation: AppSDK2.Operation?
    ) {
        DorsaDexOobLoginMonitor.onCompleted(resultType?.name, refID, operation?.name)
        callerActivity?.finish()
    }
}
