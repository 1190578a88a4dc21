/*
 * Flashes a view's background color when a streamed quote value changes, using colors read from
 * the current activity's theme. Both animations run only when the view is non-null and both the
 * configuration check and the update-type setting select streaming; otherwise they do nothing.
 * checkNeedAnimation decides whether a change deserves a flash. The transaction variant picks red
 * or green colors from the type code and the user's up/down color setting.
 */
package app.chart

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.res.TypedArray
import android.graphics.Color
import android.view.View
import com.dorravio.android.talrotia.R
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.ConfigurationUtils
import com.talrotia.library.external.utils.SettingLibHelper

object QuoteAnimations {
    @JvmStatic
    fun startStreamingFieldAnimation(view: View?) {
        // The theme attributes are resolved from CommonUtils.currentActivity, not from the view's
        // own context.
        if (view != null && ConfigurationUtils.isHkQuoteTypeSs() && (SettingLibHelper.updateType == SettingLibHelper.SS)) {
            @SuppressLint("CustomViewStyleable") val attrs: TypedArray =
                CommonUtils.currentActivity.obtainStyledAttributes(
                    intArrayOf(
                        R.attr.com_talrotia_nominal_flash_start,
                        R.attr.com_talrotia_nominal_flash_end
                    )
                )
            // A missing attribute gives opaque white.
            val startColor: Int = attrs.getColor(0, Color.WHITE)
            val endColor: Int = attrs.getColor(1, Color.WHITE)
            attrs.recycle()
            val colorAnim = ObjectAnimator.ofInt(
                view, "backgroundColor", startColor, endColor
            )
            // ArgbEvaluator blends each color channel separately. Without it the animator would
            // interpolate the packed ints and pass through unrelated colors.
            colorAnim.setEvaluator(ArgbEvaluator())
            colorAnim.setDuration(500)
            // One repeat in REVERSE plays start to end and back again, so the flash lasts 1000 ms
            // and finishes on the start color.
            colorAnim.repeatCount = 1
            colorAnim.repeatMode = ValueAnimator.REVERSE
            colorAnim.start()
        }
    }


    @JvmStatic
    fun startStreamingTransFieldAnimation(
        view: View?,
        type: String,
        callback: Function0<Unit>?
    ) {
        if ((view != null) && ConfigurationUtils.isHkQuoteTypeSs() && (SettingLibHelper.updateType == SettingLibHelper.SS)) {
            @SuppressLint("CustomViewStyleable") val attrs: TypedArray =
                CommonUtils.currentActivity.obtainStyledAttributes(
                    intArrayOf(
                        R.attr.com_talrotia_quote_trans_record_other_start,
                        R.attr.com_talrotia_quote_trans_record_other_end,
                        R.attr.com_talrotia_quote_trans_record_green_start,
                        R.attr.com_talrotia_quote_trans_record_green_end,
                        R.attr.com_talrotia_quote_trans_record_red_start,
                        R.attr.com_talrotia_quote_trans_record_red_end
                    )
                )
            var startColor: Int = attrs.getColor(0, Color.WHITE)
            var endColor: Int = attrs.getColor(1, Color.WHITE)
            val startColorGreen: Int = attrs.getColor(2, Color.WHITE)
            val endColorGreen: Int = attrs.getColor(3, Color.WHITE)
            val startColorRed: Int = attrs.getColor(4, Color.WHITE)
            val endColorRed: Int = attrs.getColor(5, Color.WHITE)

            attrs.recycle()
            // Type "A" uses the red pair under RED_UP and the green pair under GREEN_UP, and "B"
            // swaps them. Any other type or color setting keeps the neutral "other" pair.
            if ("A" == type) {
                if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
                    startColor = startColorRed
                    endColor = endColorRed
                } else if (SettingLibHelper.upDownColor == SettingLibHelper.GREEN_UP) {
                    startColor = startColorGreen
                    endColor = endColorGreen
                }
            } else if ("B" == type) {
                if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
                    startColor = startColorGreen
                    endColor = endColorGreen
                } else if (SettingLibHelper.upDownColor == SettingLibHelper.GREEN_UP) {
                    startColor = startColorRed
                    endColor = endColorRed
                }
            }
            val colorAnim = ObjectAnimator.ofInt(
                view, "backgroundColor", startColor, endColor
            )
            colorAnim.setEvaluator(ArgbEvaluator())
            // This is 100 ms each way, 200 ms in total.
            colorAnim.duration = 100
            colorAnim.repeatCount = 1
            colorAnim.repeatMode = ValueAnimator.REVERSE
            colorAnim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Runs after the reverse pass ends, so the view is back at its start color. It
                    // is never called when the guard above skips the animation.
                    callback?.invoke()
                }
            })
            colorAnim.start()
        }
    }

    @JvmStatic
    fun checkNeedAnimation(oldValue: String?, newValue: String?): Boolean {
        // True only when the old value is non-empty and differs from the new one. Null to "1"
        // gives false, "1" to "1" gives false, "1" to "2" gives true, and "1" to null gives true.
        return !(oldValue == null || oldValue.isEmpty()) && oldValue != newValue
    }
}
