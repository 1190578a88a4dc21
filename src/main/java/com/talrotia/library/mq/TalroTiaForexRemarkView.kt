/*
 * Shows a time remark plus a forex-rate line. Changes to time, state or forexRate all go through
 * refreshState. When time is null or empty, the time line is hidden and the forex line is left as
 * it was. Otherwise the state picks the time template and the rate is appended to the forex label.
 */
package com.talrotia.library.mq

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.binding.ForexRemarkBinding
import com.dorravio.android.talrotia.R

class TalroTiaForexRemarkView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,defStyleAttr: Int = 0
) : TalroTiaRemarkViewBase(context, attrs, defStyleAttr) {

    val binding = ForexRemarkBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Assigning a rate redraws the view at once.
     */
    var forexRate :String? = null
    set(value) {
        field = value
        refreshState()
    }

    override fun refreshState() {
        val time = time
        val forexRate = forexRate
        if (time.isNullOrEmpty()) {
            binding.tvTime.visibility = View.GONE
        } else {
            when (state) {
                State.DL -> {
                    binding.tvTime.visibility = View.VISIBLE
                    binding.tvTime.text = context.getString(R.string.remarks_delay_15, time)
                }

                State.RT -> {
                    binding.tvTime.visibility = View.VISIBLE
                    binding.tvTime.text = context.getString(R.string.remarks_real_time, time)
                }

                State.SS -> {
                    binding.tvTime.visibility = View.GONE
                }
            }
            // This runs only for a non-empty time. For example, rate "7.8" gives the label
            // followed by " 7.8", and a null rate gives the label alone.
            binding.tvForexRemark.text = context.getString(R.string.remarks_forex_rate) + (forexRate?.let { " $it" } ?: "")
        }
    }
}
