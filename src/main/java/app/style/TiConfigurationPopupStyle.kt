/*
 * Top-level popup style with its own text, button, background and divider colors, an optional back
 * button color, and the nested styles for menu items, setting content and the keypad.
 */
package app.style

data class TiConfigurationPopupStyle(
        val textColor: Int,
        val buttonTextColor: Int,
        val backgroundColor: Int,
        val dividerColor: Int,
        val backButtonColor: Int?,
        val mainMenuItemStyle: TiConfigurationPopupMainMenuItemStyle,
        val settingMenuItemStyle: TiConfigurationPopupSettingMenuItemStyle,
        val settingContentStyle: TiConfigurationPopupSettingContentStyle,
        val keypadStyle: TiConfigurationPopupKeypadStyle
)
