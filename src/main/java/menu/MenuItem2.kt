package menu

import androidx.annotation.DrawableRes

/**
 * One row of a MoreItemFragment list: its text, an optional icon and whether the right arrow shows.
 */
data class MenuItem2(
    val title: String,
    @DrawableRes val drawableRes: Int? = null,
    val isShowMoreIcon: Boolean = false,
)
