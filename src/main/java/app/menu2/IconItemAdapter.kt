/*
 * Feeds a list of MenuItem2 entries into an AdapterView as icon-and-title cells. getView reuses a
 * passed-in ItemView when it gets one, otherwise builds a new one, then rebinds icon, title and
 * disabled tint from the item at that position, so every field is reset on reuse. Items are
 * addressed only by position, which also serves as their id.
 */
package app.menu2

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.binding.TradePortfolioGridMenuBinding
import com.qualevik.fidosdklib.R

/**
 * 图标菜单适配器
 */

class IconItemAdapter(private val context: Context, private val wrappers: List<MenuItem2>) :
    BaseAdapter() {

    /**
     * 自定义项
     */
    private class ItemView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : FrameLayout(context, attrs, defStyleAttr) {
        /**
         * Inflates the cell layout and attaches it to this frame, so the frame itself is the
         * cell's root view.
         */
        private val binding: TradePortfolioGridMenuBinding = TradePortfolioGridMenuBinding.inflate(
            LayoutInflater.from(context), this, true
        )

        private val tintColor = ContextCompat.getColor(context, R.color.gray)

        fun setDisabled(disabled: Boolean) {
            // Disabled items get the gray colour multiplied over the icon; enabled ones clear the
            // filter, which matters because a reused cell may still carry the previous item's
            // tint.
            binding.imageView.colorFilter = if (disabled) {
                PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY)
            } else {
                null
            }
        }

        fun setImageResource(resId: Int) {
            binding.imageView.setImageResource(resId)
        }

        fun setTitle(titleId: Int) {
            binding.textView.setText(titleId)
        }
    }

    /**
     * 项数
     */
    override fun getCount(): Int {
        return wrappers.size
    }

    /**
     * 项
     */
    override fun getItem(position: Int): MenuItem2? {
        // Returns null for an out-of-range position instead of throwing; getView then leaves that
        // cell's content as it was.
        return wrappers.getOrNull(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * 项视图
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A convertView that is not an ItemView is ignored and a fresh cell is built.
        return (convertView as? ItemView ?: ItemView(context)).apply {
            getItem(position)?.let {
                setImageResource(it.drawableRes)
                setTitle(it.titleRes)
                setDisabled(it.isDisabled)
            }
        }
    }
}
