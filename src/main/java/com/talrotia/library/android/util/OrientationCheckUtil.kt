package com.talrotia.library.android.util

import android.app.Activity
import android.os.Build
import android.view.Surface
import androidx.annotation.Keep

@Keep
object OrientationCheckUtil {

    /*
     * Sensor angles near 0 or 180 degrees count as the device's natural orientation,
     * angles near 90 or 270 degrees as a quarter turn from it. Combined with whether the
     * natural orientation is landscape, the callback receives true for landscape.
     */

    private var isDefaultOrientationLandscape = false

    @JvmStatic
    fun initDefaultOrientation(activity: Activity) {
        // If the display is null or reading it throws, rotation is null and the natural
        // orientation is taken as portrait.
        val rotation = runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.display?.rotation
            } else {
                @Suppress("DEPRECATION")
                (activity.windowManager.defaultDisplay.rotation)
            }
        }.getOrNull()
        isDefaultOrientationLandscape = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
    }

    @JvmStatic
    fun checkOrientation(orientation: Int, onOrientationChanged: (Boolean) -> Unit) {
        // Natural band: 0–14, 346–359 and 166–194. Quarter-turn band: 76–104 and 256–284. Angles
        // between the bands, for example 40 or 130, fire no callback. A negative angle falls in
        // the natural band. Example: on a portrait-natural device, 90 gives true and 5 gives
        // false.
        val isLandscape = (orientation !in 15 until 346 || orientation in 166 until 195)
        val isReverseLandscape = (orientation in 76 until 105 || orientation in 256 until 285)

        when {
            (!isDefaultOrientationLandscape && isLandscape) || (isDefaultOrientationLandscape && isReverseLandscape) -> {
                onOrientationChanged(false)
            }

            (isDefaultOrientationLandscape && isLandscape) || (!isDefaultOrientationLandscape && isReverseLandscape) -> {
                onOrientationChanged(true)
            }
        }
    }
}
