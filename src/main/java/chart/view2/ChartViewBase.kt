package chart.view2

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import app.chart.crosshair.CrossValueLayer
import app.chart.layer.ChartLayerData
import app.highlight.ChartMapper
import app.model.TiState
import chart.data.LayoutModel
import chart.data.ViewVisibility
import chart.listener.DataRefreshListener
import chart.listener.NumberFormatListener
import chart.listener.ShapeListener
import chart.view.BaseChartView
import com.talrotia.chart.library.data.config.Shape
import com.talrotia.chart.library.main.model.MagnetStyle

@SuppressLint("ViewConstructor")
abstract class ChartViewBase<DRAWER : CrossValueLayer>(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
) : BaseChartView<DRAWER>(context, attrs, defStyleAttr), NumberFormatListener, DataRefreshListener, ShapeListener {

    /**
     * Whether numbers are formatted in KBM format.
     */
    @JvmField
    var useKBMFormat = false

    /**
     * Handle single press.
     * @param event                     the motion event
     * @param layoutModel               the layout modal
     * @param mappers                   the mapper that mapping value to real window x axis position and vice versa
     * @param visibleRect               the current chart and y axis visibility info
     * @param magnetStyle               magnet style
     *
     * @return whether to refresh the current chart or not
     */
    fun handlePressEvent(
        event: MotionEvent?,
        layoutModel: LayoutModel,
        mappers: ChartMapper,
        visibleRect: ViewVisibility,
        magnetStyle: MagnetStyle,
    ): Boolean {
        // repaintChart is passed as a callback so the drawer can repaint by itself.
        return drawer.handlePressEvent(event,
            layoutModel,
            mappers,
            visibleRect, magnetStyle, { repaintChart() })
    }

    override fun refreshData(
        data: ChartLayerData,
        postRefreshDataCallback: DataRefreshListener.PostRefreshCallback?,
    ) {
        // Locking on data keeps setting the chart data and updating the cross value together for
        // any code that also locks on data.
        synchronized(data) {

            drawer.setChartData(data.chartData)
            // Recomputed after the new data is set, so crosshair values match it.
            drawer.refreshCrossValue()
        }
        // Repaints after the lock is released, so drawing does not hold the monitor on data.
        repaintChart()
    }

    override fun refreshNumberFormat(numberFormat: String, forceRefresh: Boolean) {
        drawer.setNumberFormat(numberFormat)

        // Without forceRefresh, the new format shows only on the next repaint.
        if (forceRefresh) {
            repaintChart()
        }
    }

    override fun refreshShape(shape: Shape) {
        drawer.setShape(shape)
        // Unlike number format changes, shape changes always repaint.
        repaintChart()
    }

    fun setCrossValueLayerDrawerListener(listener: CrossValueLayer.OnCrossValueChangedListener) {
        drawer.setCrossValueLayerDrawerListener(listener)
    }

    fun setStates(states: List<TiState>) {
        drawer.setStates(states)
    }

    /**
     * Switches numbers between KBM format and non-KBM format and passes the choice on to the drawer.
     * @param useKBMFormat      whether just format number to KBM format or not
     */
    fun setUseKBMFormat(useKBMFormat: Boolean) {
        // Stored here as well so the view's field matches what the drawer was given.
        this.useKBMFormat = useKBMFormat
        drawer.setUseKBMFormat(useKBMFormat)
    }
}
