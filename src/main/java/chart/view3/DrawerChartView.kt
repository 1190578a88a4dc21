/*
 * Chart view that draws series through a SeriesDrawer. On refresh it gives the drawer the filtered
 * chart data values for refreshDataKey, and on a shape change it sets the drawer's shape and
 * repaints.
 */
package chart.view3

import android.content.Context
import android.util.AttributeSet
import app.chart.layer.ChartLayerData
import app.chart.render.SeriesDrawer
import chart.listener.DataRefreshListener
import chart.listener.ShapeListener
import com.talrotia.chart.library.data.config.Shape

class DrawerChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    BaseChartView<SeriesDrawer>(context, attrs, defStyleAttr), ShapeListener {

    init {
        drawer = SeriesDrawer(context)
    }

    override fun refreshData(
        data: ChartLayerData,
        postRefreshDataCallback: DataRefreshListener.PostRefreshCallback?
    ) {
        // Locking on data orders this with other code synchronized on it. Missing data gives the
        // drawer an empty list.
        synchronized(data) {
            drawer.drawerData = data.chartData?.getChartDataPair(refreshDataKey)?.filteredChartData?.chartDataMap?.values?.toList() ?: emptyList()
            super.refreshData(data, postRefreshDataCallback)
        }
    }

    override fun refreshShape(shape: Shape) {
        drawer.shape = shape
        repaintChart()
    }

}
