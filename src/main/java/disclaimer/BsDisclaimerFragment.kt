/*
 * Supplies the R.string.disclaimer_bs text to the shared disclaimer screen through getDisclaimer.
 */
package disclaimer

import com.dorravio.android.talrotia.R

class BsDisclaimerFragment: DisclaimerFragment() {
    override fun getDisclaimer(): String {
        return getString(R.string.disclaimer_bs)
    }

    companion object Factory {
        fun newInstance(): BsDisclaimerFragment {
            return BsDisclaimerFragment()
        }
    }
}
