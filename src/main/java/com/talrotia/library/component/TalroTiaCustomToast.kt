/*
 * Builds a toast-like overlay by inflating a layout once and adding it straight to the
 * WindowManager with centred, translucent, non-focusable and non-touchable window params. The
 * setters change text, icon, tint and duration, and each returns the same instance so calls can be
 * chained. show() does not display anything itself. It queues the instance with
 * TalroTiaToastManager, which later runs mShow, then runs mHide after mDuration milliseconds.
 * Errors from window operations are caught and ignored.
 */
package com.talrotia.library.component

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Keep
import androidx.annotation.StringRes

import chart.format.R

@Keep
class TalroTiaCustomToast(private val context: Context?) : ToastObject {

    companion object {
        /**
         * Durations are in milliseconds and become the delay between showing this toast and hiding
         * it.
         */
        private const val DURATION_TOAST_LENGTH_LONG = 3500L
        private const val DURATION_TOAST_LENGTH_SHORT = 2000L
        private const val TAG = "TalroTiaCustomToast"
    }

    /**
     * Inflated once with no parent, and the same view instance is added again on every show.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.com_talrotia_custom_toast, null, false)

    private val mParams = WindowManager.LayoutParams()
    private var textView: TextView? = view.findViewById(R.id.text_view)
    private var imageView: ImageView? = view.findViewById(R.id.image_view)

    override val mShow: Runnable = Runnable { handleShow() }

    override val mHide: Runnable = Runnable { handleHide() }

    /**
     * Read by the manager as the delay for both the hide step and the start of the next queued
     * toast.
     */
    override var mDuration = DURATION_TOAST_LENGTH_SHORT

    init {
        // Params
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        mParams.format = PixelFormat.TRANSLUCENT
        mParams.windowAnimations = android.R.style.Animation_Toast
        mParams.title = "Toast"
        mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE

        try {
            // Resolves CENTER against the layout direction; the weights below are set only when
            // the resolved gravity fills that axis.
            val gravity = Gravity.getAbsoluteGravity(Gravity.CENTER, view.context.resources.configuration.layoutDirection)
            mParams.gravity = gravity

            if (gravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.FILL_HORIZONTAL) {
                mParams.horizontalWeight = 1.0f
            }

            if (gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.FILL_VERTICAL) {
                mParams.verticalWeight = 1.0f
            }
        } catch (e: Throwable) {
            // IGNORE
        }

        mParams.x = 0
        mParams.y = 0

        // Defaults are 2000 ms and black for both the text and the icon filter.
        setDuration(Toast.LENGTH_SHORT)
        setTint(Color.BLACK)
    }

    private fun handleHide() {
        try {
            val wm = context?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            wm?.run {
                internalRemoveView(this)
            }
        } catch (e: Throwable) {
            // IGNORE
        }
    }

    private fun handleShow() {
        try {
            val wm = context?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            wm?.run {
                // Removing first keeps the view from being added while still attached, since
                // addView would fail on a view that already has a parent.
                internalRemoveView(this)
                addView(view, mParams)
            }
        } catch (e: Throwable) {
            // IGNORE
        }
    }

    /**
     * The first removal may fail because the view is not attached, and that error is ignored; the
     * second tries again only if the view still has a parent.
     */
    private fun internalRemoveView(wm: WindowManager) {
        try {
            wm.removeView(view)
        } catch (_: Throwable) {
        }

        try {
            if (view.parent != null) {
                wm.removeView(view)
            }
        } catch (_: Throwable) {
        }
    }

    fun setDrawable(drawable: Drawable?): TalroTiaCustomToast {
        imageView?.apply {
            setImageDrawable(drawable)
            // A null drawable hides the image so it takes no space in the layout.
            visibility = if (drawable == null) View.GONE else View.VISIBLE
        }
        return this
    }

    fun setDuration(duration: Int): TalroTiaCustomToast {
        try {
            // Only LENGTH_LONG gives 3500 ms; LENGTH_SHORT or any other value, such as 5, gives
            // 2000 ms.
            mDuration = when (duration) {
                Toast.LENGTH_LONG -> DURATION_TOAST_LENGTH_LONG
                else -> DURATION_TOAST_LENGTH_SHORT
            }
        } catch (_: Throwable) {
        }
        return this
    }

    fun setText(text: String?): TalroTiaCustomToast {
        textView?.setText(text ?: "")
        return this
    }

    fun setText(@StringRes resId: Int?): TalroTiaCustomToast {
        // A null id or a null context leaves the text empty.
        textView?.setText(resId?.let { context?.resources?.getString(it) } ?: "")
        return this
    }

    fun setTextSize(size: Float): TalroTiaCustomToast {
        // Size is in scaled pixels, so it follows the user's font scale.
        textView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        return this
    }

    fun setTint(tint: Int): TalroTiaCustomToast {
        textView?.setTextColor(tint)
        // The icon is tinted with the same colour as the text.
        imageView?.setColorFilter(tint)
        return this
    }

    fun show() {
        TalroTiaToastManager.addToast(this)
    }
}
