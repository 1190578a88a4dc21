/*
 * FrameLayout card that inflates its binding into itself when constructed. It exposes setters for
 * the title, content and time texts, plus a toggle that hides the content view.
 */
package app.ui.card

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.binding.UsNewsItemBinding

class DetailCard@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0 ): FrameLayout(context, attrs, defStyleAttr)
{
    private val binding = UsNewsItemBinding.inflate(LayoutInflater.from(context), this, true)
    fun setTitle(s: String)
    {
        binding.tvName.text = s
    }

    fun setContent(s: String)
    {
        binding.tvDetails.text = s
    }

    fun setTime(s: String)
    {
        binding.tvTime.text = s
    }

    fun setShowContent(isShowContent: Boolean)
    {
        // GONE rather than INVISIBLE, so hidden content takes no space in the layout.
        binding.tvDetails.visibility = if (isShowContent) View.VISIBLE else View.GONE
    }


    /**
     * Overload that takes a string resource id, which TextView.setText resolves.
     */
    fun setTitle(res: Int)
    {
        binding.tvName.setText(res)
    }
}
