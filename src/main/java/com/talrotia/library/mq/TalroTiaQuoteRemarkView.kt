/*
 * Picks one of three fixed remark strings from the state alone. Setting time still calls
 * refreshState, but the text never includes the time.
 */
package com.talrotia.library.mq

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.binding.RemarkSingleBinding
import com.dorravio.android.talrotia.R

class TalroTiaQuoteRemarkView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TalroTiaRemarkViewBase(context, attrs, defStyleAttr) {

    val binding = RemarkSingleBinding.inflate(LayoutInflater.from(context), this, true)

    override fun refreshState() {
        binding.timeRemark.text = context.getString(
            when (state) {
                State.DL -> R.string.remarks_delay_15_talrotia_no_time
                State.RT -> R.string.remarks_real_time_talrotia_no_time
                State.SS -> R.string.remarks_talrotia
            }
        )
    }
}
