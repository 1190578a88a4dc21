/*
 * Builds a one-button message dialog that cannot be cancelled by back or outside touch and
 * dismisses itself after its button is pressed. The Builder collects title, message, button text,
 * listener and a width that defaults to 60% of screen width, and build hands them to the private
 * constructor. Its init inflates the layout, fills or hides the views, wires the click handler and
 * finally sizes the window through refreshWindowAttr.
 */
package app.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.DialogMessageSingleButtonBinding
import app.futures2.R
import app.ui.dialog.MessageDialog.OnButtonClickListener

class SingleButtonDialog private constructor(
    context: Context,
    width: Int,
    height: Int,
    title: String?,
    message: String?,
    buttonText: String?,
    buttonListener: OnButtonClickListener?,
) : MessageDialog(context) {
    private val binding = DialogMessageSingleButtonBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // A null or empty title hides the whole title row instead of showing a blank one.
        binding.layoutCommon.layoutTitle.visibility =
            if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!title.isNullOrEmpty()) {
            binding.layoutCommon.tvTitle.text = title
        }

        binding.layoutCommon.tvMessage.text = message
        // A null or empty button text falls back to a default string resource.
        binding.btnConfirm.text = buttonText?.takeIf {
            it.isNotEmpty()
        } ?: context.getString(R.string.com_talrotia_confirm)

        binding.btnConfirm.setOnClickListener { view ->
            handleButtonClick(buttonListener, this, view)
        }

        refreshWindowAttr(width, height)
    }

    private fun handleButtonClick(
        listener: OnButtonClickListener?,
        dialog: SingleButtonDialog,
        view: View,
    ) {
        // The listener runs before dismiss, so it sees the dialog still showing, and dismiss
        // happens even when no listener was set.
        listener?.onButtonClicked(view)
        dialog.dismiss()
    }

    class Builder(private val context: Context) {
        private var title: String? = null
        private var message: String? = null
        private var buttonText: String? = null
        private var buttonListener: OnButtonClickListener? = null
        /**
         * Width is fixed in pixels when the builder is created; for example, a 1080-pixel screen
         * gives 648.
         */
        private var width: Int =
            (context.resources.displayMetrics.widthPixels * 0.6f).toInt()
        private var height: Int = ViewGroup.LayoutParams.WRAP_CONTENT

        fun setTitle(resId: Int): Builder = apply {
            this.title = context.getString(resId)
        }

        fun setTitle(title: String?): Builder = apply {
            this.title = title
        }

        fun setMessage(resId: Int): Builder = apply {
            this.message = context.getString(resId)
        }

        fun setMessage(message: String?): Builder = apply {
            this.message = message
        }

        /**
         * Either setButton replaces both text and listener, so calling this overload without a
         * listener clears one set earlier.
         */
        fun setButton(resId: Int, listener: OnButtonClickListener? = null): Builder = apply {
            this.buttonText = context.getString(resId)
            this.buttonListener = listener
        }

        fun setButton(
            buttonText: String?,
            listener: OnButtonClickListener?,
        ): Builder = apply {
            this.buttonText = buttonText
            this.buttonListener = listener
        }

        /**
         * Percent is a fraction, not 0 to 100: 0.8f on a 1080-pixel screen gives 864 pixels.
         */
        fun setWidthPercent(percent: Float): Builder = apply {
            this.width = (context.resources.displayMetrics.widthPixels * percent).toInt()
        }

        fun build(): SingleButtonDialog {
            return SingleButtonDialog(
                context = context,
                width = width,
                height = height,
                title = title,
                message = message,
                buttonText = buttonText,
                buttonListener = buttonListener,
            )
        }
    }

    companion object
}
