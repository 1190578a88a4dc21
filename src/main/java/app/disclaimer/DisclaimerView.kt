/*
 * Inflates the disclaimer layout into itself and reports confirm clicks, with the remind-again
 * checkbox state, to one optional listener. setShowCheckbox shows or hides the whole remind-again
 * row. When the row is hidden, the checkbox still reports its current state.
 */
package app.disclaimer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.binding.TradeDisclaimerBinding

class DisclaimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {

    private val binding: TradeDisclaimerBinding

    init {
        binding = TradeDisclaimerBinding.inflate(LayoutInflater.from(context), this, true)
        // Links the remind-again text view to the checkbox through its delegateView.
        binding.tvRemindAgain.delegateView = binding.checkboxRemindAgain
        binding.btnConfirm.setOnClickListener { notifyConfirm(this, it) }
    }

    var disclaimerActionListener: DisclaimerActionListener? = null

    fun setShowCheckbox(isShowCheckbox: Boolean) {
        binding.layoutRemindMe.visibility = if (isShowCheckbox) View.VISIBLE else View.GONE
    }

    fun interface DisclaimerActionListener {
        fun onConfirmClicked(isChecked: Boolean)
    }

    companion object {

        private fun notifyConfirm(disclaimerView: DisclaimerView, view: View) {
            // If no listener is set, the click is ignored.
            disclaimerView.disclaimerActionListener?.onConfirmClicked(disclaimerView.binding.checkboxRemindAgain.isChecked)
        }
    }
}
