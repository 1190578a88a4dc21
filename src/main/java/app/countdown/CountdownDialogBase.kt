/*
 * Base on AutoDismissDialog for result dialogs that show a status message next to a success or
 * failure icon. The layout is inflated once at construction and set as the content view.
 * Subclasses then fill it through setMessage and setSuccess.
 */
package app.countdown

import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import app.binding.DialogLoginPageBiometricResponseMessageBinding
import app.dialog.AutoDismissDialog
import com.dorravio.android.talrotia.R

abstract class CountdownDialogBase(
    context: Context,
    millisInFuture: Long = 1000L,
    countDownInterval: Long = 1000L,
) : AutoDismissDialog(context, millisInFuture, countDownInterval) {

    val binding = DialogLoginPageBiometricResponseMessageBinding.inflate(LayoutInflater.from(context))

    fun setMessage(status: String) = binding.textView.setText(status)

    fun setSuccess(isSuccess: Boolean) = binding.imageView.setImageResource(if (isSuccess) R.drawable.ic_result_success else R.drawable.ic_result_failed)

    init {
        setContentView(binding.root)
        // Window styling is best effort: any exception is printed and the dialog keeps its default
        // window layout.
        runCatching {
            window?.let { window ->
                window.setBackgroundDrawableResource(android.R.color.transparent)
                val params = window.attributes
                // Width is 70% of the screen width, so a 1080 px screen gives 756 px; the height
                // follows the content.
                params.width = (context.resources.displayMetrics.widthPixels * 0.70F).toInt()
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                params.dimAmount = 0.6F
                window.attributes = params
            }
        }.onFailure { it.printStackTrace() }
    }
}
