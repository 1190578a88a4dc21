/*
 * Header view that inflates its layout into itself on construction and lets callers set its single
 * text field.
 */
package app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.UsNewsHeaderBinding

class MessageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * attachToRoot is true, so the inflated layout becomes this FrameLayout's child.
     */
    val binding = UsNewsHeaderBinding.inflate(LayoutInflater.from(context), this, true)

    fun setText(s: String) {
        binding.textView.text = s
    }
}
