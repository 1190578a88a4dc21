/*
 * Wraps a quote row binding and resets or restyles its views. clear empties most value and label
 * texts and hides the arrow, trade status, US pre/post and IPO remark views. The IPO remark
 * methods switch tvRemarkIpo and the text of tvCloseLabel together. The colour setters apply one
 * colour to the label group or to the value group.
 */
package stock

import android.widget.FrameLayout
import app.binding.QuoteRowBinding
import com.dorravio.android.talrotia.R

class StockInfoView protected constructor() : FrameLayout(null) {

    /**
     * Must be assigned before any method here runs, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var quoteRowBinding: QuoteRowBinding
    /**
     * Only some views are reset: tvValue8, tvValue9 and labels 2 to 8 keep their text, and no text
     * colours change.
     */
    fun clear() {
        quoteRowBinding.tvPrimaryValue.text = ""
        quoteRowBinding.tvValue1.text = ""
        quoteRowBinding.tvValue2.text = ""
        quoteRowBinding.tvExtraValue1.text = ""
        quoteRowBinding.tvExtraValue2.text = ""
        quoteRowBinding.tvValue3.text = ""
        quoteRowBinding.tvValue4.text = ""
        quoteRowBinding.tvValue5.text = ""
        quoteRowBinding.tvValue6.text = ""
        quoteRowBinding.tvValue7.text = ""
        quoteRowBinding.tvFieldLabel1.text = ""
        quoteRowBinding.ivArrow.visibility = GONE
        quoteRowBinding.tvTradeStatus.visibility = GONE
        quoteRowBinding.tvExtraValue3.text = ""
        quoteRowBinding.tvFieldLabel9.text = ""
        quoteRowBinding.tvFieldLabel10.text = ""
        quoteRowBinding.ivUsPrePostArrow.visibility = GONE
        quoteRowBinding.layoutUsPrePost.visibility = GONE
        quoteRowBinding.tvRemarkIpo.visibility = GONE
    }

    /**
     * Uses the same close label text as hideIpoRemark(false) and differs from it only by showing
     * the remark.
     */
    fun displayIpoRemark() {
        quoteRowBinding.tvCloseLabel.setText(R.string.com_talrotia_fid_close_ipo)
        quoteRowBinding.tvRemarkIpo.visibility = VISIBLE
    }

    /**
     * Delegates with false, so tvCloseLabel shows the IPO close text even though the remark is
     * hidden.
     */
    fun hideIpoRemark() {
        hideIpoRemark(false)
    }

    /**
     * Covers the ten numbered labels plus tvCloseLabel; the value and extra-value views keep their
     * colours.
     */
    fun setFieldTextColor(textColor: Int) {
        quoteRowBinding.tvFieldLabel1.setTextColor(textColor)
        quoteRowBinding.tvFieldLabel2.setTextColor(textColor)
        quoteRowBinding.tvFieldLabel3.setTextColor(textColor)
        quoteRowBinding.tvFieldLabel4.setTextColor(textColor)
        quoteRowBinding.tvCloseLabel.setTextColor(textColor)
        quoteRowBinding.tvFieldLabel5.setTextColor(textColor)
        quoteRowBinding.tvFieldLabel6.setTextColor(textColor)
        quoteRowBinding.tvFieldLabel7.setTextColor(textColor)
        quoteRowBinding.tvFieldLabel8.setTextColor(textColor)
        quoteRowBinding.tvFieldLabel9.setTextColor(textColor)
        quoteRowBinding.tvFieldLabel10.setTextColor(textColor)
    }

    /**
     * Only tvValue1 to tvValue9 change; the tvPrimaryValue and tvExtraValue views keep their
     * colours.
     */
    fun setValueTextColor(textColor: Int) {
        quoteRowBinding.tvValue1.setTextColor(textColor)
        quoteRowBinding.tvValue2.setTextColor(textColor)
        quoteRowBinding.tvValue3.setTextColor(textColor)
        quoteRowBinding.tvValue4.setTextColor(textColor)
        quoteRowBinding.tvValue5.setTextColor(textColor)
        quoteRowBinding.tvValue6.setTextColor(textColor)
        quoteRowBinding.tvValue7.setTextColor(textColor)
        quoteRowBinding.tvValue8.setTextColor(textColor)
        quoteRowBinding.tvValue9.setTextColor(textColor)
    }

    /**
     * true gives the short close text and false gives the IPO close text; in both cases the remark
     * is hidden.
     */
    fun hideIpoRemark(isCcog: Boolean) {
        if (isCcog) {
            quoteRowBinding.tvCloseLabel.setText(R.string.com_talrotia_fid_close_short)
        } else {
            quoteRowBinding.tvCloseLabel.setText(R.string.com_talrotia_fid_close_ipo)
        }
        quoteRowBinding.tvRemarkIpo.visibility = GONE
    }
}
