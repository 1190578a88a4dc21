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
 * header #F7901E and the keypad enter-button drawable, and switchThumbDrawableId is null in both.
 */
internal object ChartThemes {
    /**
     * Color.parseColor throws IllegalArgumentException on a malformed string. These values are
     * built when the object is first used, so one bad literal fails initialisation of both themes.
     * The first two main-menu state pairs are identical.
     */
    val lightStyle = TiConfigurationPopupStyle(
        borderColor = Color.BLACK,
        topBgColor = Color.parseColor("#F7901E"),
        popupBgColor = Color.WHITE,
        settingBtnBgColor = Color.parseColor("#E7E7E7"),
        popupDisplayColor = Color.BLACK,
        mainMenuItemStyle = TiConfigurationPopupMainMenuItemStyle(
            TiStateColorPair(
                mainColor = Color.parseColor("#CF6E02"),
                pressedBgColor = Color.parseColor("#7F7F7F"),
                outerBgColor = Color.parseColor("#BEBEBE")
            ), TiStateColorPair(
                mainColor = Color.parseColor("#CF6E02"),
                pressedBgColor = Color.parseColor("#7F7F7F"),
                outerBgColor = Color.parseColor("#BEBEBE")
            ), TiStateColorPair(
                mainColor = Color.parseColor("#FFDEBA"),
                pressedBgColor = Color.parseColor("#FFFFFF"),
                outerBgColor = Color.parseColor("#F3F3F3")
            )
        ),
        settingMenuItemStyle = TiConfigurationPopupSettingMenuItemStyle(
            TiStateColorPair(
                mainColor = Color.parseColor("#1A1A1A"),
                pressedBgColor = Color.parseColor("#4D4D4D"),
                outerBgColor = Color.parseColor("#CFCFCF")
            ), TiStateColorPair(
                mainColor = Color.parseColor("#F3F3F3"),
                pressedBgColor = Color.parseColor("#FFFFFF"),
                outerBgColor = Color.parseColor("#F3F3F3")
            )
        ),
        settingContentStyle = TiConfigurationPopupSettingContentStyle(
            tipColor = Color.BLACK,
            titleColor = Color.BLACK,
            settingMenuBgColor = Color.WHITE,
            settingMenuBorderColor = Color.WHITE,
            checkBoxDrawableId = R.drawable.btn_checkbox_selector,
            switchThumbDrawableId = null,
            radioBtnDrawableId = R.drawable.btn_radio_selector
        ),
        keypadStyle = TiConfigurationPopupKeypadStyle(
            bgColor = Color.parseColor("#E7E7E7"),
            displayColor = Color.BLACK,
            numBtnBgDrawableId = R.drawable.com_talrotia_keyboard_num_selector,
            enterBtnColor = Color.WHITE,
            enterBtnBgDrawableId = R.drawable.background_keyboard_enter_selector
        )
    )

    /**
     * Mirrors lightStyle field for field with dark backgrounds and white text. The checkbox, radio
     * and number-key drawables switch to their dark variants.
     */
    val darkStyle = TiConfigurationPopupStyle(
        borderColor = Color.WHITE,
        topBgColor = Color.parseColor("#F7901E"),
        popupBgColor = Color.parseColor("#1D2228"),
        settingBtnBgColor = Color.parseColor("#292E34"),
        popupDisplayColor = Color.WHITE,
        mainMenuItemStyle = TiConfigurationPopupMainMenuItemStyle(
            TiStateColorPair(
                mainColor = Color.parseColor("#F7901E"),
                pressedBgColor = Color.parseColor("#B5C7D1"),
                outerBgColor = Color.parseColor("#666666")
            ), TiStateColorPair(
                mainColor = Color.parseColor("#F7901E"),
                pressedBgColor = Color.parseColor("#B5C7D1"),
                outerBgColor = Color.parseColor("#666666")
            ), TiStateColorPair(
                mainColor = Color.parseColor("#542E06"),
                pressedBgColor = Color.parseColor("#353638"),
                outerBgColor = Color.parseColor("#474747")
            )
        ),
        settingMenuItemStyle = TiConfigurationPopupSettingMenuItemStyle(
            TiStateColorPair(
                mainColor = Color.WHITE,
                pressedBgColor = Color.parseColor("#838383"),
                outerBgColor = Color.parseColor("#666666")
            ), TiStateColorPair(
                mainColor = Color.parseColor("#34383D"),
                pressedBgColor = Color.parseColor("#2B2B2B"),
                outerBgColor = Color.parseColor("#474747")
            )
        ),
        settingContentStyle = TiConfigurationPopupSettingContentStyle(
            tipColor = Color.WHITE,
            titleColor = Color.WHITE,
            settingMenuBgColor = Color.parseColor("#1D2228"),
            settingMenuBorderColor = Color.parseColor("#34383D"),
            checkBoxDrawableId = R.drawable.btn_checkbox_selector_dark,
            switchThumbDrawableId = null,
            radioBtnDrawableId = R.drawable.btn_radio_selector_dark
        ),
        keypadStyle = TiConfigurationPopupKeypadStyle(
            bgColor = Color.parseColor("#C8C7CC"),
            displayColor = Color.parseColor("#FFFFFF"),
            numBtnBgDrawableId = R.drawable.com_talrotia_dark_keyboard_num_selector,
            enterBtnColor = Color.parseColor("#FFFFFF"),
            enterBtnBgDrawableId = R.drawable.background_keyboard_enter_selector
        )
    )
}
