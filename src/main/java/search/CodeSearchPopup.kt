package search

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import app.chart.StockSearch
import app.futures.cache.MarketDataCache
import app.futures.data.StockStruct
import com.talrotia.library.android.request.ChartCommand.ReqTypeOfChart
import com.talrotia.library.android.util.StringUtil

/**
 * Code search over a chart: a code field and the matching stocks below it. Each edit of the
 * field goes to the listener (onSearchChanged) and to the auto-complete search of the market of
 * the chart's current code; tapping a match, or Done on a typed code, hands the code to
 * onFinishSearchCode and closes the popup.
 */
class CodeSearchPopup(
    activity: Activity,
    private val listener: CodeSearchListener?,
    page: String,
) : PopupWindow(activity) {

    interface CodeSearchListener {
        fun onFinishSearchCode(code: String, typeOfChart: ReqTypeOfChart)
        fun onSearchChanged(newCode: String)
    }

    private val codeInput = EditText(activity)
    private val resultAdapter = ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1)
    private val results = ArrayList<StockStruct>()
    private var curCode: String = ""
    private var curType: ReqTypeOfChart = ReqTypeOfChart.Stock

    init {
        codeInput.setSingleLine()
        codeInput.imeOptions = EditorInfo.IME_ACTION_DONE
        codeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString().orEmpty()
                listener?.onSearchChanged(text)
                if (text.isBlank()) {
                    showResults(emptyList())
                } else {
                    StockSearch.request(text, searchType(), object : StockSearch.SearchCallback {
                        override fun callback(key: String?, stockList: java.util.Vector<StockStruct>?) {
                            // Answers to an older text are dropped.
                            if (key == codeInput.text.toString()) {
                                val found = ArrayList(stockList.orEmpty())
                                codeInput.post { showResults(found) }
                            }
                        }
                    })
                }
            }
        })
        codeInput.setOnEditorActionListener { _, actionId, _ ->
            val typed = codeInput.text.toString().trim()
            if (actionId == EditorInfo.IME_ACTION_DONE && typed.isNotEmpty()) {
                finish(withMarketPrefix(typed))
            }
            true
        }
        val resultList = ListView(activity).apply {
            adapter = resultAdapter
            setOnItemClickListener { _, _, position, _ ->
                results.getOrNull(position)?.code?.let { finish(withMarketPrefix(it)) }
            }
        }
        contentView = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(codeInput, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(resultList, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
    }

    /**
     * The chart's code and type: the search runs in that code's market (US., SH./SZ. or HK) and
     * the chosen code is handed back with that type.
     */
    fun setCurChartCode(code: String?, type: ReqTypeOfChart?) {
        curCode = code.orEmpty()
        curType = type ?: ReqTypeOfChart.Stock
        codeInput.hint = curCode
        codeInput.setText("")
        codeInput.requestFocus()
    }

    fun hideSoftKeyboard() {
        val imm = codeInput.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(codeInput.windowToken, 0)
    }

    // 0 HK, 1 US, 2 A-shares: the exchanges StockSearch.request knows.
    private fun searchType() = when {
        curCode.startsWith("US.") -> 1
        curCode.startsWith("SH.") || curCode.startsWith("SZ.") -> 2
        else -> 0
    }

    private fun showResults(found: List<StockStruct>) {
        results.clear()
        results.addAll(found)
        resultAdapter.clear()
        resultAdapter.addAll(found.map { "${it.code}  ${it.name.orEmpty()}" })
        resultAdapter.notifyDataSetChanged()
    }

    // Same rule as the code search screen: a 6-digit A-share code gets SH./SZ., and a
    // non-numeric code without a market prefix is a US code, so "AAPL" becomes "US.AAPL".
    private fun withMarketPrefix(code: String): String = if (StringUtil.parseToInt(code) != -1) {
        when {
            code.length == 6 && MarketDataCache.isAShareShCode(code) -> "SH.$code"
            code.length == 6 && MarketDataCache.isAShareSzCode(code) -> "SZ.$code"
            else -> code
        }
    } else if (code.startsWith("SZ.") || code.startsWith("SH.") || code.startsWith("US.") || TextUtils.isEmpty(code)) {
        code
    } else {
        "US.$code"
    }

    private fun finish(code: String) {
        hideSoftKeyboard()
        listener?.onFinishSearchCode(code, curType)
        dismiss()
    }
}
