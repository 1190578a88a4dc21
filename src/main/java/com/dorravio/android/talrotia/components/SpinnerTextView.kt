/*
 * Shows one line of text inside an inflated layout, taking its background, alignment, text color
 * and first text from XML attributes. All of init sits in one runCatching, so an exception there
 * quietly skips the remaining steps and leaves the layout's defaults.
 */
package com.dorravio.android.talrotia.components

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.binding.SpinnerTextViewBinding
import com.dorravio.android.talrotia.R

class SpinnerTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding = SpinnerTextViewBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        runCatching {
            val aa = context.obtainStyledAttributes(
                attrs, R.styleable.SpinnerTextView, defStyleAttr, 0
            )

            val background = runCatching {
                // Resource IDs are positive, so the -1 default marks a missing attribute and skips
                // setBackgroundResource.
                aa.getResourceId(1, -1).takeIf { it > -1 }
            }.getOrNull()

            background?.let { setBackgroundResource(it) }

            // With no alignment attribute, the text is aligned to its end.
            setAlignment(aa.getInteger(3, View.TEXT_ALIGNMENT_TEXT_END))

            val textColor = runCatching {
                // Throwing when no color is set sends the missing case to onFailure, the same path
                // a failed read takes.
                if (aa.hasValue(0)) aa.getColor(0, Color.BLACK)
                else throw Exception()
            }

            textColor.onSuccess {
                setTextColor(it)
            }

            textColor.onFailure {
                // The fallback reads text_color_spinner_popup from the context's theme and uses
                // black if the theme lacks it.
                val darkTypedArray =
                    context.obtainStyledAttributes(intArrayOf(R.attr.text_color_spinner_popup))
                setTextColor(darkTypedArray.getColor(0, Color.BLACK))
                darkTypedArray.recycle()
            }

            // The text is replaced only when this attribute is present; otherwise the layout's own
            // text stays.
            aa.getText(2)?.let { setText(it.toString()) }
            aa.recycle()
        }
    }

    fun setAlignment(alignment: Int) {
        binding.textView.textAlignment = alignment
    }

    fun setText(text: String?) {
        binding.textView.text = text
    }

    fun setText(stringResId: Int) {
        binding.textView.setText(stringResId)
    }

    fun setTextColor(color: Int) {
        binding.textView.setTextColor(color)
    }
}
