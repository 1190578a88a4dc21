/*
 * Shows a time remark whose wording follows the base class's state. The base class's time, state
 * and setTime setters each call refreshState. A null or empty time, or state SS, hides the time
 * line. DL and RT put the time into a delayed or real-time template.
 */
package com.talrotia.library.mq

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.binding.RemarkDoubleBinding
import com.dorravio.android.talrotia.R

class TalroTiaDoubleRemarkView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TalroTiaRemarkViewBase(context, attrs, defStyleAttr) {

    val binding = RemarkDoubleBinding.inflate(LayoutInflater.from(context), this, true)

    override fun refreshState() {
        // The local copy lets isNullOrEmpty smart-cast it to String, which the getter-backed
        // property cannot do.
        val time = time
        if (time.isNullOrEmpty()) {
            binding.tvTime.visibility = View.GONE
        } else {
            // With a non-empty time, only SS hides the line.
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
        }
    }
}
