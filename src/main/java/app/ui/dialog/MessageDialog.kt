/*
 * Base for message dialogs that share the MessageDialog style, a transparent dimmed window and
 * guarded show and dismiss. Subclasses call refreshWindowAttr to size their window. show and
 * dismiss act only when the dialog's context is a ContextWrapper with a non-null base context, and
 * when that base is an Activity, only while it is neither finishing nor destroyed. The companion
 * helpers create single- and two-button dialogs, or create and show them, by applying a
 * configuration lambda to their builders.
 */
package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import app.futures2.R

abstract class MessageDialog(context: Context) : Dialog(
    context,
    R.style.MessageDialog
) {
    fun interface OnButtonClickListener {
        fun onButtonClicked(v: View)
    }

    protected fun refreshWindowAttr(width: Int, height: Int) {
        // Exceptions while setting the window are swallowed, leaving the window attributes
        // unchanged.
        runCatching {
            window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                attributes = attributes.apply {
                    this.width = width
                    this.height = height
                    dimAmount = 0.6f
                }
            }
        }
    }

    override fun show() {
        runCatching {
            if (!isShowing) {
                // Only the wrapper's base context is checked; if the context is not a
                // ContextWrapper or its base is null, nothing is shown.
                val baseContext = (this.context as? ContextWrapper)?.baseContext
                if (baseContext != null) {
                    if (baseContext is Activity) {
                        if (!baseContext.isFinishing && !baseContext.isDestroyed) {
                            super.show()
                        }
                    } else {
                        super.show()
                    }
                }
            }
        }
    }

    override fun dismiss() {
        runCatching {
            if (isShowing) {
                // Dismiss applies the same context checks as show, and any exception from them or
                // from super.dismiss is swallowed.
                val baseContext = (this.context as? ContextWrapper)?.baseContext
                if (baseContext != null) {
                    if (baseContext is Activity) {
                        if (!baseContext.isFinishing && !baseContext.isDestroyed) {
                            super.dismiss()
                        }
                    } else {
                        super.dismiss()
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun createSingleButtonMessageDialog(
            context: Context,
            block: SingleButtonDialog.Builder.() -> Unit,
        ): SingleButtonDialog {
            return SingleButtonDialog.Builder(context).apply(block).build()
        }

        fun createTwinButtonMessageDialog(
            context: Context,
            block: TwoButtonDialog.Builder.() -> Unit,
        ): TwoButtonDialog {
            return TwoButtonDialog.Builder(context).apply(block).build()
        }

        @JvmStatic
        fun showSingleButtonMessageDialog(
            context: Context,
            block: SingleButtonDialog.Builder.() -> Unit,
        ) {
            createSingleButtonMessageDialog(context, block).show()
        }

        @JvmStatic
        fun showTwinButtonMessageDialog(
            context: Context,
            block: TwoButtonDialog.Builder.() -> Unit,
        ) {
            createTwinButtonMessageDialog(context, block).show()
        }
    }
}
