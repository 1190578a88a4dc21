/*
 * Supplies the localized setting disclaimer string resource as the text that
 * BaseDisclaimerFragment shows; newInstance builds an empty instance.
 */
package app.setting.ui

import com.dorravio.android.talrotia.R

class SettingDisclaimerFragment : BaseDisclaimerFragment() {
    override fun getDisclaimer(): String {
        return getString(R.string.com_talrotia_setting_disclaimer)
    }

    companion object {
        fun newInstance(): SettingDisclaimerFragment = SettingDisclaimerFragment()
    }
}
