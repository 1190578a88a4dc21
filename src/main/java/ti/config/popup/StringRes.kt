/*
 * Internal Kotlin object aliasing ten R.string ids of the indicator configuration popup under
 * their resource names; each property is a plain val, set once when the object is first accessed,
 * and visible only inside this module.
 */
package ti.config.popup

import com.dorravio.android.talrotia.R

/**
 * String ids of the indicator settings popup.
 */
internal object StringRes {
    /**
     * The main and sub indicator titles come first, then the equal, min and max title parts.
     */
    val com_talrotia_chart_ti_configuration_main_ti_title = R.string.com_talrotia_chart_ti_configuration_main_ti_title
    val com_talrotia_chart_ti_configuration_sub_ti_title = R.string.com_talrotia_chart_ti_configuration_sub_ti_title
    val com_talrotia_chart_ti_configuration_ti_title_equal = R.string.com_talrotia_chart_ti_configuration_ti_title_equal
    val com_talrotia_chart_ti_configuration_ti_title_min = R.string.com_talrotia_chart_ti_configuration_ti_title_min
    val com_talrotia_chart_ti_configuration_ti_title_max = R.string.com_talrotia_chart_ti_configuration_ti_title_max
    val com_talrotia_chart_ti_configuration_warning_fulled = R.string.com_talrotia_chart_ti_configuration_warning_fulled
    /**
     * Number and integer input warnings each come as a plain id and a _range id; callers choose
     * which one to show.
     */
    val com_talrotia_chart_ti_configuration_warning_input_number = R.string.com_talrotia_chart_ti_configuration_warning_input_number
    val com_talrotia_chart_ti_configuration_warning_input_number_range = R.string.com_talrotia_chart_ti_configuration_warning_input_number_range
    val com_talrotia_chart_ti_configuration_warning_input_integer = R.string.com_talrotia_chart_ti_configuration_warning_input_integer
    val com_talrotia_chart_ti_configuration_warning_input_integer_range = R.string.com_talrotia_chart_ti_configuration_warning_input_integer_range
}
