/*
 * Base for the disclaimer dialogs: a full-screen dialog in the MyDialog style that holds one
 * DisclaimerView, which subclasses set up in their init before setContentView. show and dismiss
 * act only when the base context is usable. If that base is an Activity, it must be neither
 * finishing nor destroyed. Any Throwable is swallowed.
 */
package disclaimer

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.view.ViewGroup
import com.dorravio.android.talrotia.R

abstract class BaseDisclaimerDialog(context: Context) : Dialog(context, R.style.MyDialog) {

    protected val disclaimerView: DisclaimerView = DisclaimerView(context)

    /**
     * Width and height are set to MATCH_PARENT, and the params are assigned back so the window
     * applies them.
     */
    protected fun refreshWindowAttr() {
        window?.let {
            val params = it.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = params
        }
    }
    
    override fun show() {
        // A second show while already showing does nothing.
        if (!isShowing) {
            try {
                val context = this.context
                // Dialog wraps the given context in a theme wrapper, so baseContext reaches the
                // context passed to the constructor.
                if (context is ContextWrapper) {
                    val baseCtx = context.baseContext
                    if (baseCtx != null) {
                        if (baseCtx is Activity) {
                            if (!baseCtx.isFinishing && !baseCtx.isDestroyed) {
                                super.show()
                            }
                        } else {
                            super.show()
                        }
                    }
                }
            } catch (e: Throwable) {
            }
        }
    }

    override fun dismiss() {
        // Acts only while showing, so dismissing twice leaves the second call with no effect.
        if (isShowing) {
            try {
                val context = this.context
                if (context is ContextWrapper) {
                    val baseCtx = context.baseContext
                    if (baseCtx != null) {
                        if (baseCtx is Activity) {
                            if (!baseCtx.isFinishing && !baseCtx.isDestroyed) {
                                super.dismiss()
                            }
                        } else {
                            super.dismiss()
                        }
                    }
                }
            } catch (e: Throwable) {
            }
        }
    }
}
