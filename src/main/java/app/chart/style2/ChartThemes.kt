/*
 * Gives chart popups a complete colour and drawable set for each theme as two ready-built
 * TiConfigurationPopupStyle trees. Both trees have the same shape, filled in the same order, so
 * the two themes can be compared field by field. They are built when ChartThemes is first
 * accessed, and every hex colour is parsed by Color.parseColor at that moment.
 */
package app.chart.style2

import android.graphics.Color
import app.style.TiConfigurationPopupKeypadStyle
import app.style.TiConfigurationPopupMainMenuItemStyle
import app.style.TiConfigurationPopupStyle
import app.style.TiConfigurationPopupSettingContentStyle
import app.style.TiConfigurationPopupSettingMenuItemStyle
import app.style.TiStateColorPair
import com.dorravio.android.talrotia.R

/**
 * Popup, menu, settings and keypad colours for chart popups in two themes. Both share the orange
 * header #F7901E and the keypad enter-button drawable, and checkBoxTint is null in both.
 */
internal object ChartThemes {
    /**
     * Light theme with black text and back button on white. The main menu item style takes three
     * TiStateColorPair values, each giving active, inactive and disabled colours; the first two
     * are identical here (#CF6E02, #7F7F7F, #BEBEBE), and the third runs from #FFDEBA through
     * white to #F3F3F3. The setting menu item style takes two pairs, the second ending in the same
     * #F3F3F3 for disabled. Settings content uses the non-dark checkbox and radio selectors, and
     * the keypad reuses the popup's #E7E7E7 divider colour, with black key text and white text on
     * the done key.
     */
    val lightStyle = TiConfigurationPopupStyle(
        textColor = Color.BLACK,
        buttonTextColor = Color.parseColor("#F7901E"),
        backgroundColor = Color.WHITE,
        dividerColor = Color.parseColor("#E7E7E7"),
        backButtonColor = Color.BLACK,
        mainMenuItemStyle = TiConfigurationPopupMainMenuItemStyle(
            TiStateColorPair(
                activeColor = Color.parseColor("#CF6E02"),
                inactiveColor = Color.parseColor("#7F7F7F"),
                disableColor = Color.parseColor("#BEBEBE")
            ), TiStateColorPair(
                activeColor = Color.parseColor("#CF6E02"),
                inactiveColor = Color.parseColor("#7F7F7F"),
                disableColor = Color.parseColor("#BEBEBE")
            ), TiStateColorPair(
                activeColor = Color.parseColor("#FFDEBA"),
                inactiveColor = Color.parseColor("#FFFFFF"),
                disableColor = Color.parseColor("#F3F3F3")
            )
        ),
        settingMenuItemStyle = TiConfigurationPopupSettingMenuItemStyle(
            TiStateColorPair(
                activeColor = Color.parseColor("#1A1A1A"),
                inactiveColor = Color.parseColor("#4D4D4D"),
                disableColor = Color.parseColor("#CFCFCF")
            ), TiStateColorPair(
                activeColor = Color.parseColor("#F3F3F3"),
                inactiveColor = Color.parseColor("#FFFFFF"),
                disableColor = Color.parseColor("#F3F3F3")
            )
        ),
        settingContentStyle = TiConfigurationPopupSettingContentStyle(
            titleColor = Color.BLACK,
            textColor = Color.BLACK,
            backgroundColor = Color.WHITE,
            editTextBackgroundColor = Color.WHITE,
            checkBoxDrawable = R.drawable.btn_checkbox_selector,
            checkBoxTint = null,
            radioButtonDrawable = R.drawable.btn_radio_selector
        ),
        keypadStyle = TiConfigurationPopupKeypadStyle(
            dividerColor = Color.parseColor("#E7E7E7"),
            keyTextColor = Color.BLACK,
            keyDrawable = R.drawable.com_talrotia_keyboard_num_selector,
            keyDoneTextColor = Color.WHITE,
            keyDoneDrawable = R.drawable.background_keyboard_enter_selector
        )
    )

    /**
     * Dark theme with white text on #1D2228, which the settings content also uses as its
     * background, and with edit fields on #34383D, the same colour as the active value of the
     * second setting menu pair. As in the light theme, the first two main menu pairs are identical
     * (#F7901E, #B5C7D1, #666666), so an active main menu item matches buttonTextColor. Checkbox
     * and radio selectors switch to their _dark drawables. The keypad divider #C8C7CC differs from
     * the popup divider #292E34, whereas the light theme uses one colour for both.
     */
    val darkStyle = TiConfigurationPopupStyle(
        textColor = Color.WHITE,
        buttonTextColor = Color.parseColor("#F7901E"),
        backgroundColor = Color.parseColor("#1D2228"),
        dividerColor = Color.parseColor("#292E34"),
        backButtonColor = Color.WHITE,
        mainMenuItemStyle = TiConfigurationPopupMainMenuItemStyle(
            TiStateColorPair(
                activeColor = Color.parseColor("#F7901E"),
                inactiveColor = Color.parseColor("#B5C7D1"),
                disableColor = Color.parseColor("#666666")
            ), TiStateColorPair(
                activeColor = Color.parseColor("#F7901E"),
                inactiveColor = Color.parseColor("#B5C7D1"),
                disableColor = Color.parseColor("#666666")
            ), TiStateColorPair(
                activeColor = Color.parseColor("#542E06"),
                inactiveColor = Color.parseColor("#353638"),
                disableColor = Color.parseColor("#474747")
            )
        ),
        settingMenuItemStyle = TiConfigurationPopupSettingMenuItemStyle(
            TiStateColorPair(
                activeColor = Color.WHITE,
                inactiveColor = Color.parseColor("#838383"),
                disableColor = Color.parseColor("#666666")
            ), TiStateColorPair(
                activeColor = Color.parseColor("#34383D"),
                inactiveColor = Color.parseColor("#2B2B2B"),
                disableColor = Color.parseColor("#474747")
            )
        ),
        settingContentStyle = TiConfigurationPopupSettingContentStyle(
            titleColor = Color.WHITE,
            textColor = Color.WHITE,
            backgroundColor = Color.parseColor("#1D2228"),
            editTextBackgroundColor = Color.parseColor("#34383D"),
            checkBoxDrawable = R.drawable.btn_checkbox_selector_dark,
            checkBoxTint = null,
            radioButtonDrawable = R.drawable.btn_radio_selector_dark
        ),
        keypadStyle = TiConfigurationPopupKeypadStyle(
            dividerColor = Color.parseColor("#C8C7CC"),
            keyTextColor = Color.parseColor("#FFFFFF"),
            keyDrawable = R.drawable.com_talrotia_dark_keyboard_num_selector,
            keyDoneTextColor = Color.parseColor("#FFFFFF"),
            keyDoneDrawable = R.drawable.background_keyboard_enter_selector
        )
    )
}
