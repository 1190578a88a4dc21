/*
 * Shows the result of enabling biometric login as an icon and a message inside a countdown dialog.
 */
package app.biometric2

import app.countdown.CountdownDialogBase
import android.content.Context
import com.dorravio.android.talrotia.R

/**
 * The same interval value is passed as both base-constructor arguments.
 */
class ResultDialog(context: Context, interval: Long) : CountdownDialogBase(context, interval, interval) {
    /**
     * custom icon
     * custom text
     */
    fun setMessage(message: String?, isSuccessful: Boolean) {
        binding.imageView.setImageResource(
            if (isSuccessful) {
                R.drawable.ic_result_success
            } else {
                R.drawable.ic_result_failed
            }
        )
        // A non-empty caller message wins. Null or empty falls back to the default success or
        // failure string chosen by isSuccessful.
        if (!message.isNullOrEmpty()) {
            binding.textView.setText(message)
            return
        }
        binding.textView.setText(
            if (isSuccessful) {
                R.string.message_bio_auth_enable_success
            } else {
                R.string.message_bio_auth_enable_fail
            }
        )
    }
}
