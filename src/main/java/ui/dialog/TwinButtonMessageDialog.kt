/*
 * Message dialog with an optional title, a message and left and right buttons, configured through
 * Builder. Its init works like the single-button dialog: it sets the title visibility, the message
 * and each button's text with a fallback, then sizes the window through refreshWindowAttr. Each
 * button runs its own optional listener and then dismisses the dialog.
 */
package ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.DialogMessageTwinButtonBinding
import com.dorravio.android.talrotia.R

class TwinButtonMessageDialog private constructor(
    context: Context,
    width: Int,
    height: Int,
    title: String?,
    message: String?,
    buttonLeftText: String?,
    buttonRightText: String?,
    buttonLeftActionListener: BaseMessageDialog.ButtonClickListener?,
    buttonRightActionListener: BaseMessageDialog.ButtonClickListener?,
) : BaseMessageDialog(context) {

    private val mBinding = DialogMessageTwinButtonBinding.inflate(LayoutInflater.from(context))

    companion object {
        // Each listener runs while the dialog is still showing, and the dialog is dismissed even
        // when the listener is null.
        private fun handleLeftButtonClick(
            buttonListener: ButtonClickListener?,
            dialog: TwinButtonMessageDialog,
            v: View
        ) {
            buttonListener?.onButtonClicked(v)
            dialog.dismiss()
        }

        private fun handleRightButtonClick(
            buttonListener: ButtonClickListener?,
            dialog: TwinButtonMessageDialog,
            v: View
        ) {
            buttonListener?.onButtonClicked(v)
            dialog.dismiss()
        }
    }

    init {
        setContentView(mBinding.root)

        // Only the two buttons can close the dialog; the back key and outside touches are
        // disabled.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // A null or empty title hides the whole title container.
        mBinding.layoutCommon.layoutTitle.apply {
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (!title.isNullOrEmpty()) {
                mBinding.layoutCommon.tvTitle.text = title
            }
        }
        mBinding.layoutCommon.tvMessage.text = message

        // A null or empty left text falls back to R.string.cancel. The click lambda is outside
        // apply, so its this refers to the dialog.
        mBinding.btnLeft.apply {
            text = (if (buttonLeftText.isNullOrEmpty()) null else buttonLeftText)
                ?: context.getString(R.string.cancel)
        }.setOnClickListener { v ->
            handleLeftButtonClick(buttonLeftActionListener, this, v)
        }

        mBinding.btnRight.apply {
            // A null or empty right text falls back to com_talrotia_confirm.
            text = (if (buttonRightText.isNullOrEmpty()) null else buttonRightText)
                ?: context.getString(R.string.com_talrotia_confirm)
        }.setOnClickListener { v ->
            handleRightButtonClick(buttonRightActionListener, this, v)
        }

        refreshWindowAttr(width, height)
    }

    class Builder(private val context: Context) {

        private var width: Int

        private var height: Int

        private var title: String? = null

        private var message: String? = null

        private var leftText: String? = null

        private var rightText: String? = null

        private var leftListener: ButtonClickListener? = null

        private var rightListener: ButtonClickListener? = null

        init {
            // The default width is 60% of the screen, so 1080 px gives 648 px, with height
            // wrapping the content.
            width = (context.resources.displayMetrics.widthPixels * 0.6f).toInt()
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        /**
         * The resource is resolved at call time and overwrites both the earlier left text and the
         * left listener.
         */
        fun setButtonLeft(stringRes: Int, listener: ButtonClickListener? = null) = apply {
            setButtonLeft(context.getString(stringRes), listener)
        }

        fun setButtonLeft(text: String?, listener: ButtonClickListener?) = apply {
            this.leftText = text
            this.leftListener = listener
        }

        /**
         * The text is resolved at once, and calling this again replaces both the right text and
         * its listener.
         */
        fun setButtonRight(stringRes: Int, listener: ButtonClickListener? = null) = apply {
            this.rightText = context.getString(stringRes)
            this.rightListener = listener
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
         * The value is a fraction of the screen width: 0.5 on 1080 px gives 540 px.
         */
        fun setWidthPercent(widthPercent: Float) = apply {
            this.width = (context.resources.displayMetrics.widthPixels * widthPercent).toInt()
        }

        /**
         * Each call builds a fresh dialog from the current values, so one builder can produce
         * several dialogs.
         */
        fun build() = TwinButtonMessageDialog(context, width, height, title, message, leftText, rightText, leftListener, rightListener)
    }
}
