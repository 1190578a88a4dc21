/*
 * Chart view that uses a HorizontalMagnetSnapper as its drawer, so ChartViewBase sends press
 * events, data, number formats and shapes to that snapper.
 */
package chart.view2

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import app.chart.crosshair.HorizontalMagnetSnapper

@SuppressLint("ViewConstructor")
class IndexChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ChartViewBase<HorizontalMagnetSnapper>(context, attrs, defStyleAttr) {

    init {
        // Every ChartViewBase method reads drawer, so it is set here during construction.
        drawer = HorizontalMagnetSnapper(context)
    }
}
