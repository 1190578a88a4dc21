/*
 * Drives a quote detail layout through a view binding. clear blanks the values and hides the
 * arrows, trade status, pre/post section and IPO remark. The IPO methods toggle the remark and
 * swap the close label's text. The two colour setters recolour label views and value views
 * separately. The binding must be initialised before any of these calls, or lateinit access
 * throws.
 */
package app.quote.info

import android.widget.FrameLayout
import app.binding.QuoteDetailBinding
import com.dorravio.android.talrotia.R

class QuoteInfoView protected constructor() : FrameLayout(null) {
    private lateinit var binding: QuoteDetailBinding

    /**
     * The tvClose label text and all text colours are left unchanged.
     */
    fun clear() {
        binding.apply {
            tvNominal.text = ""
            valueChg.text = ""
            valueChgPer.text = ""
            valueHigh.text = ""
            valueLow.text = ""
            valueOpen.text = ""
            valueClose.text = ""
            valueTurnover.text = ""
            valueVolume.text = ""
            valueTrans.text = ""
            tvCurrency.text = ""
            ivArrow.visibility = GONE
            tvTradeStatus.visibility = GONE
            tvUsPrePostNominal.text = ""
            tvUsPrePostChg.text = ""
            tvUsPrePostChgPer.text = ""
            ivUsPrePostArrow.visibility = GONE
            layoutUsPrePost.visibility = GONE
            tvRemarkIpo.visibility = GONE
        }
    }

    /**
     * Switches the close label to its IPO wording while the remark is shown.
     */
    fun displayIpoRemark() {
        binding.apply {
            tvClose.setText(R.string.com_talrotia_fid_close_ipo)
            tvRemarkIpo.visibility = VISIBLE
        }
    }

    /**
     * JvmOverloads gives Java callers a no-argument form. Even then the close label stays on its
     * IPO wording unless isCcog selects the short one.
     */
    @JvmOverloads
    fun hideIpoRemark(isCcog: Boolean = false) {
        binding.apply {
            tvClose.setText(if (isCcog) R.string.com_talrotia_fid_close_short else R.string.com_talrotia_fid_close_ipo)
            tvRemarkIpo.visibility = GONE
        }
    }


    /**
     * Colours label views only. The value views get their colour from setValueTextColor.
     */
    fun setFieldTextColor(textColor: Int) {
        binding.apply {
            tvCurrency.setTextColor(textColor)
            tvChg.setTextColor(textColor)
            tvChgPer.setTextColor(textColor)
            tvOpen.setTextColor(textColor)
            tvClose.setTextColor(textColor)
            tvTurnover.setTextColor(textColor)
            tvVolume.setTextColor(textColor)
            tvTrans.setTextColor(textColor)
            tvUsPrePostTitle.setTextColor(textColor)
            tvUsPrePostChg.setTextColor(textColor)
            tvUsPrePostChgPer.setTextColor(textColor)
        }
    }

    /**
     * valueHigh, valueLow and tvNominal are not recoloured here.
     */
    fun setValueTextColor(textColor: Int) {
        binding.apply {
            valueChg.setTextColor(textColor)
            valueChgPer.setTextColor(textColor)
            valueOpen.setTextColor(textColor)
            valueClose.setTextColor(textColor)
            valueTurnover.setTextColor(textColor)
            valueVolume.setTextColor(textColor)
            valueTrans.setTextColor(textColor)
            valueUsPrePostChg.setTextColor(textColor)
            valueUsPrePostChgPer.setTextColor(textColor)
        }
    }
}
