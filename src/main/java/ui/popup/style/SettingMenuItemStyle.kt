/*
 * State-dependent text and background colours for a setting menu item.
 */
package ui.popup.style

data class TiConfigurationPopupSettingMenuItemStyle(
        val textColor: TiStateColorPair,
        val backgroundColor: TiStateColorPair
)
