/*
 * Base for the message dialogs, themed with R.style.MessageDialog, with companion helpers that
 * build, or build and show, the single- and twin-button subclasses by applying a configuration
 * lambda to their Builder. The show and dismiss overrides look at the context behind the dialog
 * and skip the call when that context is a finishing or destroyed Activity. Subclasses set their
 * content first and then call refreshWindowAttr to size the window.
 */
package ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import com.dorravio.android.talrotia.R

abstract class BaseMessageDialog constructor(context: Context) : Dialog(context, R.style.MessageDialog) {

    companion object factory {
        @JvmStatic
        fun createSingleButtonMessageDialog(
            context: Context,
            block: SingleButtonMessageDialog.Builder.() -> Unit,
        ) = SingleButtonMessageDialog.Builder(context).apply(block).build()

        fun createTwinButtonMessageDialog(
            context: Context,
            block: TwinButtonMessageDialog.Builder.() -> Unit,
        ) = TwinButtonMessageDialog.Builder(context).apply(block).build()

        @JvmStatic
        fun showSingleButtonMessageDialog(
            context: Context,
            block: SingleButtonMessageDialog.Builder.() -> Unit,
        ) {
            createSingleButtonMessageDialog(context, block).show()
        }

        @JvmStatic
        fun showTwinButtonMessageDialog(context: Context, block: TwinButtonMessageDialog.Builder.() -> Unit) {
            createTwinButtonMessageDialog(context, block).show()
        }
    }

    /**
     * Being a fun interface, it lets Kotlin callers pass a plain lambda as a button listener.
     */
    fun interface ButtonClickListener {
        fun onButtonClicked(v: View)
    }

    // Only shows or dismisses while the hosting activity is still alive.
    override fun show() {
        if (!isShowing) {
            // runCatching swallows any exception from the window manager, so a failed show is
            // silent rather than a crash.
            runCatching {
                // Dialog wraps the given context in a ContextThemeWrapper, so baseContext is
                // normally the context passed to the constructor; if it is null, nothing is shown.
                val act = (context as? ContextWrapper)?.baseContext
                if (act != null) {
                    if (act is Activity) {
                        // This return leaves show itself, because runCatching is inline, so the
                        // dialog is never attached to a dying Activity's window.
                        if (act.isFinishing || act.isDestroyed) return
                        super.show()
                    } else {
                        super.show()
                    }
                }
            }
        }
    }

    /**
     * Uses the same check as show, so calling dismiss while the Activity is finishing or destroyed
     * does nothing.
     */
    override fun dismiss() {
        if (isShowing) {
            runCatching {
                val act = (context as? ContextWrapper)?.baseContext
                if (act != null) {
                    if (act is Activity) {
                        if (act.isFinishing || act.isDestroyed) return
                        super.dismiss()
                    } else {
                        super.dismiss()
                    }
                }
            }
        }
    }

    /**
     * width and height are pixels or LayoutParams constants such as WRAP_CONTENT. The transparent
     * background lets the layout's own shape show, and the dim of 0.6 darkens the screen behind
     * the dialog.
     */
    fun refreshWindowAttr(width: Int, height: Int) {
        runCatching {
            window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                attributes = attributes.apply {
                    this.width = width
                    this.height = height
                    this.dimAmount = 0.6f
                }
            }
        }
    }
}
