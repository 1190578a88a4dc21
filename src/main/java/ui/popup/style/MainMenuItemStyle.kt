/*
 * State-dependent title, text and background colours for a main menu item.
 */
package ui.popup.style

data class TiConfigurationPopupMainMenuItemStyle(
        val titleColor: TiStateColorPair,
        val textColor: TiStateColorPair,
        val backgroundColor: TiStateColorPair
)
