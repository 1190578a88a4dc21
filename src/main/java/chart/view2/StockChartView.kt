package chart.view2

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import app.chart.crosshair.CrossValueMagnetLayer
import chart.listener.DataRefreshListener
import chart.listener.NumberFormatListener
import chart.listener.ShapeListener

@SuppressLint("ViewConstructor")
class StockChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ChartViewBase<CrossValueMagnetLayer>(context, attrs, defStyleAttr), NumberFormatListener, DataRefreshListener,
    ShapeListener {
    init {
        // Installed at construction so the drawer is in place before any ChartViewBase method
        // forwards calls to it.
        setDrawer(CrossValueMagnetLayer(context))
    }
}
