package com.talrotia.library.mq

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.binding.RemarkSingleBinding
import com.dorravio.android.talrotia.R

class TalroTiaSingleRemarkView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TalroTiaRemarkViewBase(context, attrs, defStyleAttr) {

    val binding = RemarkSingleBinding.inflate(LayoutInflater.from(context), this, true)

    override fun refreshState() {
        // A null or empty time falls back to the plain remarks_talrotia label, the same as SS, so a
        // label is always set.
        binding.timeRemark.text = time.takeUnless { it.isNullOrEmpty() }?.let {
            when (state) {
                State.DL -> context.getString(R.string.remarks_delay_15_talrotia, it)
                State.RT -> context.getString(R.string.remarks_real_time_talrotia, it)
                State.SS -> context.getString(R.string.remarks_talrotia)
            }
        } ?: context.getString(R.string.remarks_talrotia)
    }
}
