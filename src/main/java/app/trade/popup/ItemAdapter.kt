/*
 * Adapts a fixed list of MenuItem2 entries for a list-style view, drawing each one as an
 * OptionItemView with an icon, a title and a disabled state. getView reuses the recycled view when
 * it is an OptionItemView and builds a new one otherwise. It then binds the same three fields
 * either way, so both branches must be kept in step when a field is added.
 */
package app.trade.popup

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.binding.OptionItemBinding
import com.qualevik.fidosdklib.R

class ItemAdapter(
    private val context: Context,
    private val wrappers: List<MenuItem2>,
) : BaseAdapter() {

    override fun getCount(): Int = wrappers.size

    /**
     * Out-of-range positions give null rather than throwing.
     */
    override fun getItem(position: Int): MenuItem2? = wrappers.getOrNull(position)

    /**
     * Ids simply follow the position, so they say nothing about which entry sits in a row.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // If no item exists for the position, the view is returned unbound, and a recycled view
        // keeps whatever it showed before.
        return (convertView as? OptionItemView)?.also { view ->
            getItem(position)?.also { item ->
                view.setImageResource(item.drawableRes)
                view.setTitle(item.titleRes)
                view.setDisabled(item.isDisabled)
            }
        } ?: OptionItemView(context).also { view ->
            getItem(position)?.also { item ->
                view.setImageResource(item.drawableRes)
                view.setTitle(item.titleRes)
                view.setDisabled(item.isDisabled)
            }
        }
    }


    class OptionItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : FrameLayout(context, attrs, defStyleAttr) {

        private val binding = OptionItemBinding.inflate(LayoutInflater.from(context), this, true)
        private val grayColor = ContextCompat.getColor(context, R.color.gray)

        fun setDisabled(disabled: Boolean) {
            // Disabling multiplies the icon's colours by gray to dim it. Only the icon changes and
            // the title keeps its look. Passing null clears the tint when the row is enabled or
            // reused.
            binding.ivIcon.colorFilter = if (disabled) {
                PorterDuffColorFilter(grayColor, PorterDuff.Mode.MULTIPLY)
            } else {
                null
            }
        }

        fun setImageResource(@DrawableRes drawableRes: Int) {
            binding.ivIcon.setImageResource(drawableRes)
        }

        fun setTitle(@StringRes titleRes: Int) {
            binding.tvTitle.setText(titleRes)
        }
    }
}
