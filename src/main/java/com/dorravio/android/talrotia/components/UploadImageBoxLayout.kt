/*
 * Inflates the upload box layout into this frame and sets its label from index 0 of its styleable.
 * Overloads let callers replace the label later with text or a string resource.
 */
package com.dorravio.android.talrotia.components

import com.dorravio.android.talrotia.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.UploadBoxLayoutBinding

class UploadImageBoxLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding = UploadBoxLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        runCatching {
            context.obtainStyledAttributes(
                attrs, R.styleable.UploadImageBoxLayout, defStyleAttr, 0
            )
        }.getOrNull().let {
            // A failed or missing read passes null, which resolves to the CharSequence overload
            // and empties the label.
            runCatching {
                it?.getText(0)?.toString()
            }.getOrNull().let(::setText)

            it?.recycle()
        }
    }

    fun setText(text: CharSequence?) {
        binding.textView.text = text
    }

    fun setText(resId: Int) {
        binding.textView.setText(resId)
    }
}
