/*
 * Draws the previous close through a PreviousCloseDrawer and also serves as a ChartConfigurator,
 * so it can report a value range for an x mapper.
 */
package chart.view

import android.content.Context
import android.util.AttributeSet
import app.chart.layer.ChartLayerData
import app.chart.render.PreviousCloseDrawer
import app.chart.label.AxisMapper
import app.chart.label.ValueRange
import chart.listener.ChartConfigurable
import chart.listener.ChartConfigurator
import chart.listener.DataRefreshListener

open class PreviousCloseChartView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseChartView<PreviousCloseDrawer>(context, attrs, defStyleAttr), ChartConfigurator,
    DataRefreshListener, ChartConfigurable {
    init {
        drawer = PreviousCloseDrawer(context)
    }

    /**
     * Returns whatever range the drawer computes for xMapper, which may be null.
     */
    override fun config(xMapper: AxisMapper): ValueRange? {
        return drawer.config(xMapper)
    }

    /**
     * Stores the previous close without calling repaintChart, so the line moves only at the next
     * redraw.
     */
    override fun refreshData(
        data: ChartLayerData,
        postRefreshDataCallback: DataRefreshListener.PostRefreshCallback?
    ) {
        synchronized(data) {
            drawer.previousClose = data.previousClose
        }
    }
}
