/*
 * Builds a modal two-button message dialog. Builder collects the title, message, button labels,
 * listeners and a screen-relative width, and build() passes them to the private constructor. The
 * init block then fills in the inflated layout and hides the title area when no title is given. It
 * falls back to stock labels for blank buttons and wires each button to run its listener and then
 * dismiss. Width and height go to refreshWindowAttr last.
 */
package app.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.annotation.StringRes
import app.databinding.DialogMessageTwinButtonBinding
import app.futures2.R
import app.ui.dialog.MessageDialog.OnButtonClickListener

class TwoButtonDialog private constructor(
        ctx: Context,
        width: Int,
        height: Int,
        title: String?,
        msg: String?,
        btnLeftContent: String?,
        btnRightContent: String?,
        btnLeftListener: OnButtonClickListener?,
        btnRightListener: OnButtonClickListener?
) : MessageDialog(ctx) {

    /**
     * Declared above the init block, so it is initialized first; property initializers and init
     * blocks run in source order, and init depends on binding.
     */
    private val binding = DialogMessageTwinButtonBinding.inflate(LayoutInflater.from(ctx))

    /**
     * The listener runs before dismiss, so it still sees the dialog showing; with a null listener
     * the click only closes the dialog.
     */
    private fun dispatchLeftClick(listener: OnButtonClickListener?, dialog: TwoButtonDialog, v: View) {
        listener?.onButtonClicked(v)
        dialog.dismiss()
    }

    private fun dispatchRightClick(listener: OnButtonClickListener?, dialog: TwoButtonDialog, v: View) {
        listener?.onButtonClicked(v)
        dialog.dismiss()
    }


    class Builder(private val context: Context) {
        private var title: String? = null
        private var msg: String? = null
        private var btnLeftContent: String? = null
        private var btnRightContent: String? = null
        private var btnLeftListener: OnButtonClickListener? = null
        private var btnRightListener: OnButtonClickListener? = null
        /**
         * Defaults to 60% of screen width; for example, a 1080-pixel-wide screen gives (1080 *
         * 0.6f).toInt() = 648.
         */
        private var width: Int = (context.resources.displayMetrics.widthPixels * 0.6f).toInt()
        /**
         * No Builder method changes this, so every built dialog wraps its content vertically.
         */
        private var height = WindowManager.LayoutParams.WRAP_CONTENT

        /**
         * 若无Title，则不会显示标题区域
         * @param title
         * @return
         */
        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        /**
         * 若无Title，则不会显示标题区域
         * @param titleId
         * @return
         */
        fun setTitle(@StringRes titleId: Int): Builder {
            title = context.getString(titleId)
            return this
        }

        fun setMessage(msg: String?): Builder {
            this.msg = msg
            return this
        }

        fun setMessage(@StringRes msgId: Int): Builder {
            msg = context.getString(msgId)
            return this
        }

        fun setButtonLeft(content: String?, listener: OnButtonClickListener?): Builder {
            btnLeftContent = content
            btnLeftListener = listener
            return this
        }

        fun setButtonLeft(@StringRes contentId: Int, listener: OnButtonClickListener? = null): Builder {
            btnLeftContent = context.getString(contentId)
            btnLeftListener = listener
            return this
        }

        fun setButtonRight(@StringRes contentId: Int, listener: OnButtonClickListener? = null): Builder {
            btnRightContent = context.getString(contentId)
            btnRightListener = listener
            return this
        }

        /**
         * 设置Dialog的宽度占屏幕宽度的百分比
         *
         * @param widthPercent 值在[0,1]之间
         * @return
         */
        fun setWidthPercent(widthPercent: Float): Builder {
            // For example, 0.8f on a 1080-pixel screen gives 864, and toInt drops any fraction.
            width = (context.resources.displayMetrics.widthPixels * widthPercent).toInt()
            return this
        }

        fun build(): TwoButtonDialog {
            return TwoButtonDialog(context, width, height, title, msg, btnLeftContent, btnRightContent, btnLeftListener, btnRightListener)
        }
    }

    companion object {}


    init {
        setContentView(binding.root)

        // Back key and outside taps are both disabled, so user input closes the dialog through the
        // two buttons, whose handlers call dismiss.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        binding.layoutCommon.layoutTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!title.isNullOrEmpty()) {
            binding.layoutCommon.tvTitle.text = title
        }

        // Unlike the title, the message is set even when null or empty, which leaves the message
        // view blank.
        binding.layoutCommon.tvMessage.text = msg

        // Null and empty labels both fall back to the cancel string, while a non-empty label, even
        // whitespace, is used as given.
        binding.btnLeft.text = btnLeftContent?.takeIf { it.isNotEmpty() }
                ?: ctx.getString(R.string.cancel)
        binding.btnLeft.setOnClickListener { v -> dispatchLeftClick(btnLeftListener, this, v) }

        // Follows the same rule as the left button, with the confirm string as the fallback.
        binding.btnRight.text = btnRightContent?.takeIf { it.isNotEmpty() }
                ?: ctx.getString(R.string.com_talrotia_confirm)
        binding.btnRight.setOnClickListener { v -> dispatchRightClick(btnRightListener, this, v) }

        refreshWindowAttr(width, height)
    }
}
