/*
 * Result dialog built on CountdownDialogBase with the same interval passed twice, whose setMessage
 * shows a success or failure icon with either the given text or a default message.
 */
package app.biometric2

import android.content.Context
import app.countdown.CountdownDialogBase
import com.dorravio.android.talrotia.R

class BiometricResultDialog(context: Context, interval: Long) : CountdownDialogBase(context, interval, interval) {

    fun setMessage(message: String?, isSuccessful: Boolean) {
        val imageResId = if (isSuccessful) {
            R.drawable.ic_result_success
        } else {
            R.drawable.ic_result_failed
        }
        binding.imageView.setImageResource(imageResId)
        // Both null and "" fall back to the default string for the outcome, and any other text is
        // shown exactly as given.
        if (message.isNullOrEmpty()) {
            val resId = if (isSuccessful) {
                R.string.message_bio_auth_enable_success
            } else {
                R.string.message_bio_auth_enable_fail
            }
            binding.textView.setText(resId)
        } else {
            binding.textView.text = message
        }
    }
}
