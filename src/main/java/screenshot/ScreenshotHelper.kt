/*
 * Renders a view to a bitmap, and passes a bitmap to the registered intent manager for sharing.
 * Both methods wrap their work in runCatching and log any failure as a warning instead of
 * throwing. generateScreenshotFromView returns null when it fails. shareBitmap accepts that
 * nullable result directly and only logs when the result is null.
 */
package screenshot

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.dorravio.android.talrotia.R
import app.chart.PushRegistry
import logging.Logger
import java.text.SimpleDateFormat
import java.util.Locale

object ScreenshotHelper {
    private val timestampFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA)

    fun generateScreenshotFromView(view: View?): Bitmap? {
        return runCatching {
            if (view == null) throw Exception("null view provided")

            // Measuring with UNSPECIFIED lets the view take its preferred size rather than its
            // on-screen size; a zero width or height makes createBitmap throw, and that error is
            // caught and logged.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888).also { bitmap ->
                val canvas = Canvas(bitmap)
                // The view is laid out at the origin with its measured size before draw, so that
                // it renders with bounds that match the bitmap.
                view.layout(0, 0, view.measuredWidth, view.measuredHeight)
                view.draw(canvas)
            }
        }.onFailure { Logger.w(it, "generateScreenshotFromView failed") }.getOrNull()
    }

    fun shareBitmap(context: Context, name: String, bitmap: Bitmap?) {
        runCatching {
            if (bitmap == null) throw Exception("null bitmap provided")

            // The timestamp part is left out of the name if formatting fails
            val timestamp = runCatching { timestampFormat.format(System.currentTimeMillis()) }.getOrNull()
            // Produces bs_screenshot_<name>_<yyyyMMdd_HHmmss>, or the same name without the
            // timestamp part.
            val displayName = listOfNotNull("bs_screenshot", name, timestamp).joinToString("_")
            // If no intent manager is registered, nothing is shared and nothing is logged.
            PushRegistry.intentManager?.shareImage(
                context.getString(R.string.share_screenshot),
                displayName,
                bitmap
            )
        }.onFailure { Logger.w(it, "shareBitmap failed") }
    }
}
