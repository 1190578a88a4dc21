/*
 * Builds a progress dialog with an optional message, styled by R.style.LoadingDialog. Callers
 * configure a Builder, directly or through the companion build with a lambda, and build passes the
 * collected message and cancellable flag to the private constructor. Its init sets the content,
 * turns off outside-touch cancelling, sizes the window to half the screen width and shows or hides
 * the text.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.DialogLoadingBinding
import app.futures2.R

class LoadingDialog private constructor(
    context: Context,
    message: String?,
    isCancellable: Boolean,
) : Dialog(
    context,
    R.style.LoadingDialog
) {
    private val binding = DialogLoadingBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        setCancelable(isCancellable)
        setCanceledOnTouchOutside(false)
        // Exceptions while adjusting the window are swallowed, so construction continues with the
        // window left as it was.
        runCatching {
            window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                attributes = attributes.apply {
                    // Example: on a 1080-pixel-wide display the window is 540 pixels wide, and its
                    // height follows the content.
                    width = (context.resources.displayMetrics.widthPixels * 0.5f).toInt()
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    dimAmount = 0.6f
                }
            }
        }

        binding.textView.apply {
            // Null and empty messages both hide the text view with GONE, so it takes no space.
            visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        binding.textView.text = message
    }

    class Builder(private val context: Context) {
        private var cancellable: Boolean = false
        private var message: String? = null

        fun setCancellable(cancellable: Boolean): Builder = apply {
            this.cancellable = cancellable
        }

        fun setMessage(resId: Int): Builder = apply {
            this.message = context.getString(resId)
        }

        fun setMessage(message: String?): Builder = apply {
            this.message = message
        }

        fun build(): LoadingDialog {
            return LoadingDialog(context, message, cancellable)
        }
    }

    companion object {
        @JvmStatic
        fun build(
            context: Context,
            block: (Builder.() -> Unit)? = null,
        ): LoadingDialog {
            return Builder(context).apply {
                // A null block keeps the builder defaults: not cancellable and no message.
                block?.invoke(this)
            }.build()
        }
    }
}
