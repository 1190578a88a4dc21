/*
 * A frame layout that inflates a grid together with a title text view, hides the title whenever
 * its text is null or empty, and takes its first title from the view's styled attributes. Callers
 * hand the grid its adapter and item click handler in one call.
 */
package com.talrotia.android.iq.trade.portfolio.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListAdapter
import androidx.annotation.StringRes
import appresources.Styleables
import databinding.TradePortfolioMoreGridBinding

class TradePortfolioMoreGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = TradePortfolioMoreGridBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // Any failure while reading attributes is swallowed, so the view is still built with the
        // title as the inflated layout left it.
        try {
            val styleable = context.obtainStyledAttributes(attrs, Styleables.TradePortfolioMoreGridView, defStyleAttr, 0)
            // Index 0 is the first entry of the styleable array; a missing value gives null, which
            // hides the title.
            setTitle(styleable.getText(0)?.toString())
            styleable.recycle()
        } catch (e: Throwable) {
            // IGNORE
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
        // Null and empty are treated alike, so setTitle("") leaves the title GONE and taking no
        // space.
        binding.textView.visibility = if (title.isNullOrEmpty()) {
            GONE
        } else {
            VISIBLE
        }
        binding.textView.text = title
    }

}
