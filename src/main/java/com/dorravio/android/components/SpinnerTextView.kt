/*
 * Wraps one text view in a FrameLayout and sets it up from XML attributes at construction:
 * background, alignment, text color and text. Each of these can be changed later through the
 * public setters, which write straight to the inner text view. The outer runCatching swallows any
 * failure while reading attributes, so only the settings applied before that failure stay in
 * effect.
 */
package com.dorravio.android.components

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.dorravio.android.talrotia.R
import databinding.ViewSpinnerTextBinding

class SpinnerTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = ViewSpinnerTextBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    init {
        runCatching {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.SpinnerTextView, defStyleAttr, 0)
            runCatching {
                // An unset background attribute yields -1, which maps to null, so the current
                // background is left as it is.
                val backgroundId = typedArray.getResourceId(1, -1)
                when (backgroundId > -1) {
                    true -> backgroundId
                    false -> null
                }
            }.getOrNull()?.let {
                setBackgroundResource(it)
            }

            // Without this attribute, text is aligned to the text end.
            setAlignment(typedArray.getInteger(3, TEXT_ALIGNMENT_TEXT_END))

            runCatching {
                // A missing color is signalled by throwing, so the failure branch below applies
                // the color instead of onSuccess.
                when (typedArray.hasValue(0)) {
                    true -> typedArray.getColor(0, Color.BLACK)

                    false -> {
                        throw Exception()
                    }
                }
            }.onSuccess {
                setTextColor(it)
            }.exceptionOrNull()?.let {
                // No text color given: fall back to the theme's popup text color
                val typedArray: TypedArray = context.obtainStyledAttributes(
                    intArrayOf(R.attr.text_color_spinner_popup)
                )
                val colorPrimary: Int = typedArray.getColor(0, Color.BLACK)
                setTextColor(colorPrimary)
                typedArray.recycle()
            }

            // A missing text attribute sets the text to null.
            setText(typedArray.getText(2)?.toString())
            typedArray.recycle()
        }
    }

    fun setAlignment(textAlignment: Int) {
        binding.textView.textAlignment = textAlignment
    }

    fun setText(text: String?) {
        binding.textView.text = text
    }

    fun setTextColor(textColor: Int) {
        binding.textView.setTextColor(textColor)
    }

    fun setText(stringRes: Int) {
        binding.textView.setText(stringRes)
    }
}
