/*
 * Colours and drawable resources for the popup keypad, with separate values for the done key.
 */
package ui.popup.style

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

data class TiConfigurationPopupKeypadStyle(
        @ColorInt
        val dividerColor: Int,
        @ColorInt
        val keyTextColor: Int,
        @DrawableRes
        val keyDrawable: Int,
        @ColorInt
        val keyDoneTextColor: Int,
        @DrawableRes
        val keyDoneDrawable: Int
)
