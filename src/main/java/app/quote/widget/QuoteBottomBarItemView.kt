/*
 * Wraps the image and text views of an inflated item layout. It fills them from the
 * QuoteBottomBarItemView XML attributes when the view is built. Setters let callers change the
 * image, the text and their colors at runtime.
 */
package app.quote.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.binding.ComTalrotiaAStockBottomItemBinding
import com.dorravio.android.talrotia.R

class QuoteBottomBarItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = ComTalrotiaAStockBottomItemBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // The outer block guards reading the attributes. The text and the image are then each set
        // in their own block, so a failure on the text still lets the image be set and the
        // TypedArray still be recycled.
        runCatching {
            val styleArray = context.obtainStyledAttributes(attrs, R.styleable.QuoteBottomBarItemView, defStyleAttr, 0)
            // index 1 holds the item text, index 0 the item image
            runCatching {
                binding.itemTxt.text = styleArray.getText(1).toString()
            }
            runCatching {
                binding.itemIv.setImageResource(styleArray.getResourceId(0, -1))
            }
            styleArray.recycle()
        }
    }

    fun setImageResource(@DrawableRes resId: Int) {
        binding.itemIv.setImageResource(resId)
    }

    fun setText(@StringRes resId: Int) {
        binding.itemTxt.setText(resId)
    }

    fun setColorFilter(color: Int) {
        binding.itemIv.setColorFilter(color)
    }

    fun setTextColor(color: Int) {
        binding.itemTxt.setTextColor(color)
    }
}
