/*
 * Card view that inflates its item layout into itself when constructed and offers setters for the
 * title, the time and the detail text, plus the detail text's visibility.
 */
package app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.UsNewsItemBinding

class DetailCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    val binding = UsNewsItemBinding.inflate(LayoutInflater.from(context), this, true)

    fun setContent(s: String) {
        binding.tvDetails.text = s
    }

    fun setShowContent(isShowContent: Boolean) {
        // GONE rather than INVISIBLE, so hidden details take no space in the card.
        binding.tvDetails.visibility = if (isShowContent) VISIBLE else GONE
    }

    fun setTime(s: String) {
        binding.time.text = s
    }

    /**
     * Takes a string resource id, which setText resolves through the view's resources.
     */
    fun setTitle(res: Int) {
        binding.name.setText(res)
    }

    fun setTitle(s: String) {
        binding.name.text = s
    }
}
