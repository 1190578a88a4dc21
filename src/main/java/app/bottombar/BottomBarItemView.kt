/*
 * Custom bottom-bar entry that inflates an icon-and-label layout into itself and fills both from
 * the QuoteBottomBarItemView styleable attributes. Thin setters let callers change the icon and
 * label later.
 */
package app.bottombar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.ComTalrotiaAStockBottomItemBinding
import com.dorravio.android.talrotia.R

class BottomBarItemView : FrameLayout {
    private val binding: ComTalrotiaAStockBottomItemBinding

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        binding = ComTalrotiaAStockBottomItemBinding.inflate(LayoutInflater.from(context), this, true)

        // Each attribute read is wrapped separately, so a missing or bad label or icon value
        // leaves only that part unset. It does not stop the other read or skip recycle. Index 1 is
        // read as the label and index 0 as the icon resource.
        runCatching {
            context.obtainStyledAttributes(attrs, R.styleable.QuoteBottomBarItemView, defStyleAttr, 0).also {
                runCatching { binding.itemTxt.text = it.getText(1).toString() }
                runCatching { binding.itemIv.setImageResource(it.getResourceId(0, -1)) }
            }.recycle()
        }
    }

    fun setColorFilter(color: Int) {
        binding.itemIv.setColorFilter(color)
    }

    fun setImageResource(image: Int) {
        binding.itemIv.setImageResource(image)
    }

    fun setText(text: Int) {
        binding.itemTxt.setText(text)
    }

    fun setTextColor(color: Int) {
        binding.itemTxt.setTextColor(color)
    }
}
