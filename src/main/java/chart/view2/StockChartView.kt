/*
 * Chart view that uses a CrossValueMagnetLayer as its drawer, which ChartViewBase feeds with press
 * events, data refreshes, number formats and shapes. The three listener interfaces named here are
 * already implemented by the base class, so naming them again adds no members.
 */
package chart.view2

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import app.chart.crosshair.CrossValueMagnetLayer
import chart.callback.ChartNumberFormatListener
import chart.callback.ChartShapeListener
import chart.callback.DataRefreshListener

@SuppressLint("ViewConstructor")
class StockChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ChartViewBase<CrossValueMagnetLayer>(context, attrs, defStyleAttr), ChartNumberFormatListener, DataRefreshListener,
    ChartShapeListener {
    init {
        drawer = CrossValueMagnetLayer(context)
    }
}
