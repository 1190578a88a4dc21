/*
 * Modal loading indicator, created only through Builder or the companion build, which applies an
 * optional configuration lambda first. Construction inflates the layout, sets the cancel rules,
 * sizes the window to half the screen width, and shows the message line only when there is text.
 */
package ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.DialogLoadingBinding
import com.dorravio.android.talrotia.R

class LoadingDialog private constructor(
    context: Context,
    message: String?,
    isCancellable: Boolean,
) : Dialog(context, R.style.LoadingDialog) {

    companion object factory {
        @JvmStatic
        fun build(context: Context, block: (LoadingDialog.Builder.() -> Unit)? = null): LoadingDialog {
            return Builder(context).apply {
                block?.invoke(this)
            }.build()
        }
    }

    private val mBinding = DialogLoadingBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(mBinding.root)
        setCancelable(isCancellable)
        // Touching outside never cancels the dialog, even when the back key is allowed to.
        setCanceledOnTouchOutside(false)

        runCatching {
            window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                attributes = attributes.apply {
                    // On a screen 1080 px wide this gives a 540 px wide window.
                    width = (context.resources.displayMetrics.widthPixels * 0.5f).toInt()
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    dimAmount = 0.6f
                }
            }
        }

        mBinding.textView.apply {
            // A null or empty message hides the text view entirely, so no blank gap is left.
            visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = message
        }
    }

    class Builder(private val context: Context) {

        private var cancellable: Boolean = false

        private var message: String? = null

        fun setCancellable(isCancellable: Boolean) = apply {
            this.cancellable = isCancellable
        }

        /**
         * The resource is resolved at once with the builder's context, and it replaces any message
         * set earlier.
         */
        fun setMessage(messageRes: Int) = apply {
            this.message = context.getString(messageRes)
        }

        fun setMessage(message: String?) = apply {
            this.message = message
        }

        fun build(): LoadingDialog {
            return LoadingDialog(context, message, cancellable)
        }
    }
}
