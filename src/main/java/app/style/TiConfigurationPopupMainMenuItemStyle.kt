/*
 * Three-state title, text and background colors for a main menu item.
 */
package app.style

data class TiConfigurationPopupMainMenuItemStyle(
        val titleColor: TiStateColorPair,
        val textColor: TiStateColorPair,
        val backgroundColor: TiStateColorPair
)
