/*
 * FrameLayout card that inflates its binding into itself when constructed; setText writes the
 * given string into the binding's textView.
 */
package app.ui.card

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.UsNewsHeaderBinding

class SimpleTextCard@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0 ): FrameLayout(context, attrs, defStyleAttr)
{
    /**
     * Passing true attaches the inflated layout to this card as its child.
     */
    private val binding = UsNewsHeaderBinding.inflate(LayoutInflater.from(context), this, true)
    fun setText(s: String)
    {
        binding.textView.text = s
    }
}
