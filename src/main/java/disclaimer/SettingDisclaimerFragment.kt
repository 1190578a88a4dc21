/*
 * Supplies the com_talrotia_setting_disclaimer string to the shared disclaimer screen;
 * Factory.newInstance returns a new fragment on every call.
 */
package disclaimer

import com.dorravio.android.talrotia.R

class SettingDisclaimerFragment : DisclaimerFragment() {
    override fun getDisclaimer(): String {
        return getString(R.string.com_talrotia_setting_disclaimer)
    }

    companion object Factory {
        fun newInstance(): SettingDisclaimerFragment {
            return SettingDisclaimerFragment()
        }
    }
}
