package disclaimer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.TradeDisclaimerBinding

class DisclaimerView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Interface for the listener of the disclaimer confirmation event.
     */
    fun interface OnConfirmListener {
        /**
         * Called when the "Confirm" button is clicked.
         *
         * @param isChecked True if the remind-me checkbox is checked.
         */
        fun onConfirmClicked(isChecked: Boolean)
    }

    // The listener for the disclaimer confirmation event.
    var disclaimerActionListener: OnConfirmListener? = null

    /**
     * Attaches to this FrameLayout, so the inflated layout becomes its child.
     */
    private val binding: TradeDisclaimerBinding = TradeDisclaimerBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // Tapping the remind-me text toggles the checkbox.
        binding.apply {
            // Set the checkbox as the delegate view of the remind-me text view.
            tvRemindAgain.setDelegateView(binding.checkboxRemindAgain)

            // Set the click listener for the confirm button.
            btnConfirm.setOnClickListener {
                // Reads the checkbox when Confirm is tapped. Nothing happens if no listener is
                // set.
                disclaimerActionListener?.onConfirmClicked(checkboxRemindAgain.isChecked)
            }
        }
    }

    /**
     * Sets the visibility of the remind-me checkbox layout.
     *
     * @param isShowCheckbox True to show the checkbox, false to hide it.
     */
    fun setShowCheckbox(isShowCheckbox: Boolean) {
        // GONE also frees the row's space, not just its pixels.
        binding.layoutRemindMe.visibility = if (isShowCheckbox) VISIBLE else GONE
    }

}
