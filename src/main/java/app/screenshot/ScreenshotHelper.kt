/*
 * Renders a View into an ARGB_8888 bitmap and hands a bitmap to PushRegistry.intentManager for
 * sharing under a generated file name. Both methods catch every failure and log it through Logger2
 * instead of throwing. On failure the screenshot path returns null and the share path does
 * nothing.
 */
package app.screenshot

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import app.chart.PushRegistry
import com.dorravio.android.talrotia.R
import logging.Logger2
import java.text.SimpleDateFormat
import java.util.Locale

internal object ScreenshotHelper {
    // ex: 20180101_123000
    private val timestampFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA)

    /**
     * Attempt to generate a [Bitmap] screenshot of the provided [view]
     */
    fun generateScreenshotFromView(view: View?): Bitmap? {
        return runCatching {
            if (view == null) throw Exception("null view provided")
            // UNSPECIFIED lets the view report its full content size, so content beyond the screen
            // is captured; a zero width or height makes createBitmap throw, giving null.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Layout must come after measure so that draw uses the measured bounds.
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            view.draw(canvas)
            bitmap
        }.getOrElse {
            Logger2.appLogger.w(it, "generateScreenshotFromView failed")
            null
        }
    }

    /**
     * Attempt to share the provided [bitmap] with [name] to identify the file
     */
    fun shareBitmap(context: Context, name: String, bitmap: Bitmap?) {
        runCatching {
            if (bitmap == null) throw Exception("null bitmap provided")
            val timestamp = runCatching { timestampFormat.format(System.currentTimeMillis()) }.getOrNull()
            // A null timestamp is dropped, so the name "chart" gives
            // bs_screenshot_chart_<timestamp>, or bs_screenshot_chart if formatting failed.
            val outputFileName = listOfNotNull("bs_screenshot", name, timestamp).joinToString("_")
            // When intentManager is null, nothing is shared and nothing is logged.
            PushRegistry.intentManager?.shareImage(
                context.getString(R.string.share_screenshot),
                outputFileName,
                bitmap
            )
        }.onFailure {
            Logger2.appLogger.w(it, "shareBitmap failed")
        }
    }
}
