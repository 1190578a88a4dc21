/*
 * Rebuilds a Material TabLayout from a list of QuoteBottomInfoTab entries, giving each tab an
 * inflated custom view with a localized label and the entry's id as its tag. Callers read a
 * selected tab's tag and pass it to QuoteBottomInfoTab.fromKey to get the enum entry back. setTags
 * can share width by label length or leave tab sizing to the TabLayout. It then forces the bar to
 * full width and a 30dp height, so the view must already sit in a RelativeLayout.
 */
package com.talrotia.library.components

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dorravio.android.talrotia.R
import com.google.android.material.tabs.TabLayout
import kotlin.math.roundToInt

class QuoteBottomInfoTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr) {

    enum class QuoteBottomInfoTab(val id: String, val stringRes: Int) {
        BID_ASK("bidask", R.string.com_talrotia_quote_tab_boker),
        NEWS("news", R.string.com_talrotia_quote_tab_news),
        TRANS("trans", R.string.com_talrotia_quote_tab_trans),
        INFO("info", R.string.com_talrotia_quote_tab_info),
        FINANCE("finance", R.string.com_talrotia_quote_tab_finace),
        DIVIDEND("dividend", R.string.com_talrotia_hk_dividend);

        companion object {
            /**
             * fromKey resolves keys from this list only, so any entry left out of it can never be
             * returned by fromKey.
             */
            private val enabledTabsLazy: Lazy<List<QuoteBottomInfoTab>> =
                lazy {
                listOf(BID_ASK,NEWS,TRANS,INFO,FINANCE,DIVIDEND)
            }
            private val keyToInstanceLazy: Lazy<Map<String, QuoteBottomInfoTab>> =
                lazy { getEnabledTabs().associateBy { it.id } }

            fun getEnabledTabs(): List<QuoteBottomInfoTab> {
                return enabledTabsLazy.value
            }

            fun getKeyToInstance(): Map<String, QuoteBottomInfoTab> {
                return keyToInstanceLazy.value
            }

            @JvmStatic
            fun fromKey(key: String?): QuoteBottomInfoTab? {
                // Null or unknown keys find no entry and return null.
                return getKeyToInstance()[key]
            }
        }
    }

    public fun setTags(tags: List<QuoteBottomInfoTab>, isWeightedEqually: Boolean) {
        // Clearing first makes repeated calls replace the tabs instead of appending to them.
        removeAllTabs()
        for (tabType in tags) {
            val tab = newTab()
            tab.setCustomView(R.layout.com_talrotia_a_stock_tab_item)
            // The tag holds the id String, not the enum entry.
            tab.tag = tabType.id
            val text = context.getString(
                tabType.stringRes
            )
            tab.customView?.apply {
                findViewById<TextView>(android.R.id.text1).text = text
                // addTab runs after the label is set, and only when the custom view exists.
                this@QuoteBottomInfoTabLayout.addTab(tab)
            }
            if (!isWeightedEqually) {
                // These params are set after addTab, because the TabLayout gives the tab view its
                // own layout params when it adds it. A width of 0 with a weight splits the free
                // width in proportion to the weights.
                tab.view.layoutParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ).apply {
                    // The +1 keeps an empty label above weight 0. For example, a 2-character label
                    // gets 3 and a 4-character label gets 5, a 3:5 share.
                    weight =
                        text.length + 1.0f // 根據文字長度動態調整寬度
                }
            }
        }
        // The cast needs RelativeLayout params to be present already, or it throws.
        layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            // For example, at density 2.625, 30dp becomes 78.75 px and rounds to 79.
            height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                30.toFloat(),
                context.resources.displayMetrics
            ).roundToInt()
        }
    }
}
