package app.push

import android.graphics.Bitmap
import android.net.Uri

/**
 * Starts the system's apps for the screens: mail, dialler, store page and sharing. Set in
 * [app.chart.PushRegistry] at start-up.
 */
interface IntentManager {
    fun mailTo(uri: Uri)

    fun goToMarket(packageName: String)

    fun dialPhone(uri: Uri)

    fun shareText(text: String)

    fun shareImage(shareTitle: String?, filename: String?, bitmap: Bitmap)
}
