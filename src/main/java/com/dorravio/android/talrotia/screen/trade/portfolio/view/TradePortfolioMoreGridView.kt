/*
 * A titled grid panel: construction inflates the binding into this view and reads an optional
 * title from XML attributes. setAdapter supplies the grid's items and click handling, and setTitle
 * shows or hides the heading.
 */
package com.dorravio.android.talrotia.screen.trade.portfolio.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListAdapter
import androidx.annotation.StringRes
import app.binding.TradePortfolioMoreGridBinding
import com.dorravio.android.talrotia.R

class TradePortfolioMoreGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    val binding: TradePortfolioMoreGridBinding

    init {
        binding = TradePortfolioMoreGridBinding.inflate(LayoutInflater.from(context), this, true)

        try {
            //разбор кастомных аттрибутов
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.TradePortfolioMoreGridView, defStyleAttr, 0)

            // Index 0 is the first attribute of the TradePortfolioMoreGridView styleable; if
            // reading throws, the catch lets construction finish without setting a title.
            setTitle(typedArray.getText(0).toString())
            typedArray.recycle()
        } catch (e: Throwable) {
        }
    }

    fun setAdapter(adapter: ListAdapter, onItemClickListener: AdapterView.OnItemClickListener) {
        binding.gridView.adapter = adapter
        binding.gridView.onItemClickListener = onItemClickListener
    }

    fun setTitle(@StringRes res: Int) {
        setTitle(context.getString(res))
    }

    fun setTitle(title: String?) {
        // Null or empty hides the heading so it takes no space; for example, setTitle("") gives
        // GONE.
        binding.textView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.textView.text = title
    }
}
