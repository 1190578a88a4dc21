/*
 * Three-state text and background colors for a setting menu item.
 */
package app.style

data class TiConfigurationPopupSettingMenuItemStyle(
        val textColor: TiStateColorPair,
        val backgroundColor: TiStateColorPair
)
