/*
 * Defines two fixed popup themes as PopupStyle values covering text, background and border colours
 * plus the main menu, settings menu, settings content and keypad sub-styles. Each value is built
 * once, when the object is first accessed, and is then shared by every reader.
 */
package app.chart3

import android.graphics.Color
import com.dorravio.android.talrotia.R
import ui.popup.style.KeypadStyle
import ui.popup.style.MainMenuItemStyle
import ui.popup.style.PopupStyle
import ui.popup.style.SettingContentStyle
import ui.popup.style.SettingMenuItemStyle
import ui.popup.style.StateColorPair

/**
 * Callers pick lightStyle or darkStyle themselves; nothing here selects a theme.
 */
object ComponentStyles {
	/**
	 * Each StateColorPair receives three colours in the order given. The main menu title and tick
	 * use the same triple, and the settings-menu background repeats #F3F3F3 in its first and third
	 * slots. The checkbox and radio buttons use the light selector drawables, and the checkbox
	 * text colour is left null.
	 */
	val lightStyle = PopupStyle(
		primaryTextColor = Color.BLACK,
		secondaryTextColor = Color.parseColor("#F7901E"),
		backgroundColor = Color.WHITE,
		borderColor = Color.parseColor("#E7E7E7"),
		titleTextColor = Color.BLACK,
		mainMenuItemStyle = MainMenuItemStyle(
			titleTextColor = StateColorPair(Color.parseColor("#CF6E02"), Color.parseColor("#7F7F7F"), Color.parseColor("#BEBEBE")),
			tickTextColor = StateColorPair(Color.parseColor("#CF6E02"), Color.parseColor("#7F7F7F"), Color.parseColor("#BEBEBE")),
			backgroundColor = StateColorPair(Color.parseColor("#FFDEBA"), Color.parseColor("#FFFFFF"), Color.parseColor("#F3F3F3"))
		),
		settingMenuItemStyle = SettingMenuItemStyle(
			textColor = StateColorPair(Color.parseColor("#1A1A1A"), Color.parseColor("#4D4D4D"), Color.parseColor("#CFCFCF")),
			backgroundColor = StateColorPair(Color.parseColor("#F3F3F3"), Color.parseColor("#FFFFFF"), Color.parseColor("#F3F3F3"))
		), settingContentStyle = SettingContentStyle(
			dropdownViewTextColor = Color.BLACK,
			seekBarTextColor = Color.BLACK,
			seekBarTickTextColor = Color.WHITE,
			seekBarBackgroundColor = Color.WHITE,
			checkboxDrawable = R.drawable.btn_checkbox_selector,
			checkboxTextColor = null,
			radioButtonDrawable = R.drawable.btn_radio_selector
		), keypadStyle = KeypadStyle(
			enterTextColor = Color.parseColor("#E7E7E7"),
			numberTextColor = Color.BLACK,
			numberBackgroundDrawable = R.drawable.com_talrotia_keyboard_num_selector,
			deleteTextColor = Color.WHITE,
			backgroundColor = R.drawable.background_keyboard_enter_selector
		)
	)

	/**
	 * Same structure as the light theme. It shares the secondary text colour #F7901E and the
	 * keypad enter background drawable with light, and the checkbox text colour is again null. The
	 * checkbox, radio and number-key drawables switch to their dark resources.
	 */
	val darkStyle = PopupStyle(
		primaryTextColor = Color.WHITE,
		secondaryTextColor = Color.parseColor("#F7901E"),
		backgroundColor = Color.parseColor("#1D2228"),
		borderColor = Color.parseColor("#292E34"),
		titleTextColor = Color.WHITE,
		mainMenuItemStyle = MainMenuItemStyle(
			titleTextColor = StateColorPair(Color.parseColor("#F7901E"), Color.parseColor("#B5C7D1"), Color.parseColor("#666666")),
			tickTextColor = StateColorPair(Color.parseColor("#F7901E"), Color.parseColor("#B5C7D1"), Color.parseColor("#666666")),
			backgroundColor = StateColorPair(Color.parseColor("#542E06"), Color.parseColor("#353638"), Color.parseColor("#474747"))
		),
		settingMenuItemStyle = SettingMenuItemStyle(
			textColor = StateColorPair(Color.WHITE, Color.parseColor("#838383"), Color.parseColor("#666666")),
			backgroundColor = StateColorPair(Color.parseColor("#34383D"), Color.parseColor("#2B2B2B"), Color.parseColor("#474747"))
		), settingContentStyle = SettingContentStyle(
			dropdownViewTextColor = Color.WHITE,
			seekBarTextColor = Color.WHITE,
			seekBarTickTextColor = Color.parseColor("#1D2228"),
			seekBarBackgroundColor = Color.parseColor("#34383D"),
			checkboxDrawable = R.drawable.btn_checkbox_selector_dark,
			checkboxTextColor = null,
			radioButtonDrawable = R.drawable.btn_radio_selector_dark
		), keypadStyle = KeypadStyle(
			enterTextColor = Color.parseColor("#C8C7CC"),
			numberTextColor = Color.parseColor("#FFFFFF"),
			numberBackgroundDrawable = R.drawable.com_talrotia_dark_keyboard_num_selector,
			deleteTextColor = Color.parseColor("#FFFFFF"),
			backgroundColor = R.drawable.background_keyboard_enter_selector
		)
	)
}
