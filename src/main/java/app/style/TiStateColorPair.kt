/*
 * Colors for one element in its active, inactive and disabled states.
 */
package app.style

data class TiStateColorPair(
        val activeColor: Int,
        val inactiveColor: Int,
        val disableColor: Int
)
