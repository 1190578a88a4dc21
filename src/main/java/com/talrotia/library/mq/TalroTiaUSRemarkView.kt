/*
 * Shows one time line formatted by state: a delayed template for DL and a US real-time template
 * for RT.
 */
package com.talrotia.library.mq

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.binding.RemarkUsBinding
import com.dorravio.android.talrotia.R

class TalroTiaUSRemarkView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TalroTiaRemarkViewBase(context, attrs, defStyleAttr) {

    val binding = RemarkUsBinding.inflate(LayoutInflater.from(context), this, true)

    override fun refreshState() {
        binding.tvTime.text = when (state) {
            State.DL -> context.getString(R.string.remarks_delay_15, time)
            State.RT -> context.getString(R.string.remarks_us_real_time, time)
            // SS shows the time string with no template. A null time leaves the view empty.
            State.SS -> time
        }
    }
}
