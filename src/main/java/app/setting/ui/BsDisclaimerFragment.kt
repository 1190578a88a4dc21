/*
 * Supplies the disclaimer_bs string resource as the text that BaseDisclaimerFragment displays.
 */
package app.setting.ui

import com.dorravio.android.talrotia.R

class BsDisclaimerFragment : BaseDisclaimerFragment() {
    override fun getDisclaimer(): String {
        return getString(R.string.disclaimer_bs)
    }

    companion object {
        fun newInstance(): BsDisclaimerFragment = BsDisclaimerFragment()
    }
}
