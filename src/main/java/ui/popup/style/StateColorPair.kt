/*
 * Three colour ints for one element: active, inactive and disabled states.
 */
package ui.popup.style

import androidx.annotation.ColorInt

data class TiStateColorPair (

        @ColorInt
        val activeColor: Int,
        @ColorInt
        val inactiveColor: Int,
        @ColorInt
        val disableColor: Int
)
