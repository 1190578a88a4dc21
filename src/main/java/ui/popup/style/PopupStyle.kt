package ui.popup.style

import androidx.annotation.ColorInt

/**
 * Global colours apply to the whole popup, with nested styles for main menu items, setting menu
 * items, setting content and the keypad. Only the back button colour is nullable.
 */
data class TiConfigurationPopupStyle(
        /**
         * Global text colour for the popup.
         */
        @ColorInt
        val textColor: Int,

        /**
         * Global button text colour for the popup.
         */
        @ColorInt
        val buttonTextColor: Int,

        /**
         * Global background colour for the popup.
         */
        @ColorInt
        val backgroundColor: Int,

        /**
         * Global divider colour for the popup.
         */
        @ColorInt
        val dividerColor: Int,

        /**
         * BackButtonColor for the popup.
         */
        @ColorInt
        val backButtonColor: Int?,
        val mainMenuItemStyle: TiConfigurationPopupMainMenuItemStyle,
        val settingMenuItemStyle: TiConfigurationPopupSettingMenuItemStyle,
        val settingContentStyle: TiConfigurationPopupSettingContentStyle,
        val keypadStyle: TiConfigurationPopupKeypadStyle
)
