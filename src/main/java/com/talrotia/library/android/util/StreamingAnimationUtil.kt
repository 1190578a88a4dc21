/*
 * Flashes a quote view's background colour when a streamed value changes, using colours read from
 * the current activity's theme. Both animations run only when the HK quote type and the update
 * type setting are both SS; otherwise they do nothing. The trade-record variant picks a red, green
 * or neutral colour pair from the trade type and the up/down colour setting. It can also report
 * when it ends.
 */
package com.talrotia.library.android.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View

import com.dorravio.android.talrotia.R

import com.talrotia.library.external.utils.SettingLibHelper

object StreamingAnimationUtil {
    /**
     * True only when a previous value existed and differs: null→"1" and ""→"1" give false, "1"→"2"
     * gives true.
     */
    @JvmStatic
    fun checkNeedAnimation(oldValue: String?, newValue: String?) =
        !oldValue.isNullOrEmpty() && oldValue != newValue

    @JvmStatic
    fun startStreamingTransFieldAnimation(view: View?, type: String, onEnd: (() -> Unit)?) {
        // A null view makes this a no-op.
        val animation = view?: return
        // When this gate fails, no animation runs and onEnd is never invoked.
        if (ConfigurationUtils.isHkQuoteTypeSs() && SettingLibHelper.updateType == SettingLibHelper.SS) {
            // Any attribute missing from the theme falls back to -0x1.
            val attrs = CommonUtils.currentActivity.obtainStyledAttributes(
                intArrayOf(
                    R.attr.com_talrotia_quote_trans_record_other_start,
                    R.attr.com_talrotia_quote_trans_record_other_end,
                    R.attr.com_talrotia_quote_trans_record_green_start,
                    R.attr.com_talrotia_quote_trans_record_green_end,
                    R.attr.com_talrotia_quote_trans_record_red_start,
                    R.attr.com_talrotia_quote_trans_record_red_end,
                )
            )
            var fromColor: Int = attrs.getColor(0, -0x1)
            var toColor: Int = attrs.getColor(1, -0x1)
            val greenFrom: Int = attrs.getColor(2, -0x1)
            val greenTo: Int = attrs.getColor(3, -0x1)
            val redFrom: Int = attrs.getColor(4, -0x1)
            val redTo: Int = attrs.getColor(5, -0x1)
            // The TypedArray must be recycled after reading and must not be used afterwards.
            attrs.recycle()
            // With RED_UP, "A" uses the red pair and "B" the green pair; GREEN_UP swaps them. Any
            // other type or colour setting keeps the neutral "other" pair.
            when (type) {
                "A" -> {
                    when (SettingLibHelper.upDownColor) {
                        SettingLibHelper.RED_UP -> {
                            fromColor = redFrom
                            toColor = redTo
                        }
                        SettingLibHelper.GREEN_UP -> {
                            fromColor = greenFrom
                            toColor = greenTo
                        }

                    }
                }
                "B" -> {
                    when (SettingLibHelper.upDownColor) {
                        SettingLibHelper.RED_UP -> {
                            fromColor = greenFrom
                            toColor = greenTo
                        }
                        SettingLibHelper.GREEN_UP -> {
                            fromColor = redFrom
                            toColor = redTo
                        }
                    }
                }
            }
            // Animates the view's backgroundColor property through setBackgroundColor.
            // ArgbEvaluator blends each colour channel separately instead of interpolating the
            // packed int.
            val colorAnim: ValueAnimator =
                ObjectAnimator.ofInt(animation, "backgroundColor", fromColor, toColor)
            colorAnim.setEvaluator(ArgbEvaluator())
            // 100 ms forward, then one reversed repeat of 100 ms, so the flash takes about 200 ms.
            // It ends back on fromColor, not on the view's previous background.
            colorAnim.duration = 100
            colorAnim.repeatCount = 1
            colorAnim.repeatMode = ValueAnimator.REVERSE

            // Runs after both passes. Android also calls onAnimationEnd after a cancel, so onEnd
            // fires in that case too.
            colorAnim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    onEnd?.invoke()
                }
            })
            colorAnim.start()
        }
    }

    @JvmStatic
    fun startStreamingFieldAnimation(view: View?) {
        val animation = view ?: return
        //HK Setting animation
        if (ConfigurationUtils.isHkQuoteTypeSs() && SettingLibHelper.updateType == SettingLibHelper.SS) {
            val attrs = CommonUtils.currentActivity.obtainStyledAttributes(
                intArrayOf(
                    R.attr.com_talrotia_nominal_flash_start,
                    R.attr.com_talrotia_nominal_flash_end
                )
            )
            val fromColor: Int = attrs.getColor(0, -0x1)
            val toColor: Int = attrs.getColor(1, -0x1)
            attrs.recycle()
            val colorAnim: ValueAnimator =
                ObjectAnimator.ofInt(animation, "backgroundColor", fromColor, toColor)
            colorAnim.setEvaluator(ArgbEvaluator())
            colorAnim.duration = 500
            colorAnim.repeatCount = 1
            colorAnim.repeatMode = ValueAnimator.REVERSE
            colorAnim.start()
        }
    }
}
