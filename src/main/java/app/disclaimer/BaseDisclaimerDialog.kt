/*
 * Base for full-screen disclaimer dialogs that host a DisclaimerView and guard show and dismiss
 * against a dead activity. Both overrides unwrap the context by one level. They act only when that
 * base context is not an Activity, or is an Activity that is neither finishing nor destroyed, and
 * they swallow any exceptions.
 */
package app.disclaimer

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.view.ViewGroup
import com.dorravio.android.talrotia.R

abstract class BaseDisclaimerDialog(context: Context) : Dialog(context, R.style.MyDialog) {

    val disclaimerView = DisclaimerView(context)

    // Only dismisses while the hosting activity is still alive.
    override fun dismiss() {
        // Calling this on a hidden dialog does nothing. If the context is not a ContextWrapper or
        // has no base context, the dialog also stays open.
        if (isShowing) {
            runCatching {
                val contextWrapper = context as? ContextWrapper
                contextWrapper?.baseContext?.let { baseContext ->
                    when (baseContext) {
                        is Activity -> {
                            if (!baseContext.isFinishing && !baseContext.isDestroyed) {
                                super.dismiss()
                            }
                        }
                        else -> {
                            super.dismiss()
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets both window dimensions to match parent; subclasses call this from init after setting
     * the content view.
     */
    fun refreshWindowAttr() {
        val window = window
        if (window != null) {
            val attributes = window.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = attributes
        }
    }

    // Only shows while the hosting activity is still alive.
    override fun show() {
        // Repeated calls while the dialog is already showing are ignored. A context without a base
        // context means nothing is shown.
        if (!isShowing) {
            runCatching {
                val contextWrapper = context as? ContextWrapper
                contextWrapper?.baseContext?.let { baseContext ->
                    when (baseContext) {
                        is Activity -> {
                            if (!baseContext.isFinishing && !baseContext.isDestroyed) {
                                super.show()
                            }
                        }
                        else -> {
                            super.show()
                        }
                    }
                }
            }
        }
    }
}
