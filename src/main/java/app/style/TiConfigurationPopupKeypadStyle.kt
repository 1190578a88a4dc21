/*
 * Divider, key and done-key colors and drawables for the popup keypad.
 */
package app.style

data class TiConfigurationPopupKeypadStyle(
        val dividerColor: Int,
        val keyTextColor: Int,
        val keyDrawable: Int,
        val keyDoneTextColor: Int,
        val keyDoneDrawable: Int
)
