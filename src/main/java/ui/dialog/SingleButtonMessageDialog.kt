/*
 * Message dialog with an optional title, a message and one button, configured through Builder and
 * created by its build. The init block fills the shared layout, then sizes the window through
 * refreshWindowAttr. Tapping the button runs the optional listener and then dismisses the dialog.
 */
package ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.DialogMessageSingleButtonBinding
import com.dorravio.android.talrotia.R

class SingleButtonMessageDialog private constructor(
    context: Context,
    width: Int,
    height: Int,
    title: String?,
    message: String?,
    buttonText: String?,
    buttonListener: BaseMessageDialog.ButtonClickListener?,
) : BaseMessageDialog(context) {

    private val mBinding = DialogMessageSingleButtonBinding.inflate(LayoutInflater.from(context))

    companion object {
        private fun handleButtonClick(
            buttonListener: ButtonClickListener?,
            dialog: SingleButtonMessageDialog,
            v: View,
        ) {
            // The listener runs before dismiss, so the dialog is still showing while it executes.
            buttonListener?.onButtonClicked(v)
            dialog.dismiss()
        }
    }

    init {
        setContentView(mBinding.root)

        // The back key and outside touches are both disabled, so the button is the only way to
        // close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        mBinding.layoutCommon.layoutTitle.apply {
            // A null or empty title hides the whole title container, not just its text.
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (!title.isNullOrEmpty()) {
                mBinding.layoutCommon.tvTitle.text = title
            }
        }
        mBinding.layoutCommon.tvMessage.text = message
        // A null or empty button text falls back to com_talrotia_confirm. The click lambda sits
        // outside apply, so its this is the dialog, not the button.
        mBinding.btnConfirm.apply {
            text = (if (buttonText.isNullOrEmpty()) null else buttonText) ?: context.getString(R.string.com_talrotia_confirm)
        }.setOnClickListener { v ->
            handleButtonClick(buttonListener, this, v)
        }

        refreshWindowAttr(width, height)
    }

    class Builder(private val context: Context) {

        private var width: Int

        private var height: Int

        private var title: String? = null

        private var message: String? = null

        private var buttonText: String? = null

        private var buttonListener: ButtonClickListener? = null

        init {
            // The default is 60% of the screen width, so 1080 px gives 648 px, with height
            // wrapping the content.
            width = (context.resources.displayMetrics.widthPixels * 0.6f).toInt()
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        /**
         * The string is resolved immediately, and the listener defaults to null, so the button
         * then only dismisses.
         */
        fun setButton(stringRes: Int, listener: ButtonClickListener? = null) = apply {
            setButton(context.getString(stringRes), listener)
        }

        fun setButton(text: String?, listener: ButtonClickListener?) = apply {
            this.buttonText = text
            buttonListener = listener
        }

        fun setMessage(stringRes: Int) = apply {
            setMessage(context.getString(stringRes))
        }

        fun setMessage(message: String?) = apply {
            this.message = message
        }

        fun setTitle(stringRes: Int) = apply {
            setTitle(context.getString(stringRes))
        }

        fun setTitle(title: String?) = apply {
            this.title = title
        }

        /**
         * widthPercent is a fraction, not a percent: 0.8 on a 1080 px screen gives 864 px.
         */
        fun setWidthPercent(widthPercent: Float) = apply {
            this.width = (context.resources.displayMetrics.widthPixels * widthPercent).toInt()
        }

        /**
         * Each call creates a new dialog from the builder's current values.
         */
        fun build() = SingleButtonMessageDialog(context, width, height, title, message, buttonText, buttonListener)
    }
}
