package chart.view2

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import app.chart.crosshair.CrossValueLayer
import app.chart.label.ChartMapper
import app.chart.layer.ChartLayerData
import app.indicator.state.IndicatorState2
import chart.callback.ChartNumberFormatListener
import chart.callback.ChartShapeListener
import chart.callback.DataRefreshListener
import chart.data.ViewVisibility
import chart.layout.ChartLayoutController
import com.talrotia.chart.library.main.layer_chart.layers.BaseChartLayer
import com.talrotia.chart.library.data.config.Shape
import com.talrotia.chart.library.main.model.MagnetStyle

@SuppressLint("ViewConstructor")
abstract class ChartViewBase<DRAWER : CrossValueLayer>(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
) : BaseChartLayer<DRAWER>(context, attrs, defStyleAttr), ChartNumberFormatListener, DataRefreshListener, ChartShapeListener {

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
        layoutModel: ChartLayoutController,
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
        postRefreshDataCallback: DataRefreshListener.RefreshCallback?,
    ) {
        // Locking on data keeps setting the chart data and updating the cross value together for
        // any code that also locks on data.
        synchronized(data) {

            drawer.chartData = data.chartData
            // Recomputed after the new data is set, so crosshair values match it.
            drawer.refreshCrossValue()
        }
        // Repaints after the lock is released, so drawing does not hold the monitor on data.
        repaintChart()
    }

    override fun refreshNumberFormat(numberFormat: String, forceRefresh: Boolean) {
        drawer.numberFormat = numberFormat

        // Without forceRefresh, the new format shows only on the next repaint.
        if (forceRefresh) {
            repaintChart()
        }
    }

    override fun refreshShape(shape: Shape) {
        drawer.shape = shape
        // Unlike number format changes, shape changes always repaint.
        repaintChart()
    }

    fun setCrossValueLayerDrawerListener(listener: CrossValueLayer.OnCrossValueChangedListener) {
        drawer.crossValueLayerDrawerListener = listener
    }

    fun setStates(states: List<IndicatorState2>) {
        drawer.setStates(states)
    }

    /**
     * Switches numbers between KBM format and non-KBM format and passes the choice on to the drawer.
     * @param useKBMFormat      whether just format number to KBM format or not
     */
    fun setUseKBMFormat(useKBMFormat: Boolean) {
        // Stored here as well so the view's field matches what the drawer was given.
        this.useKBMFormat = useKBMFormat
        drawer.useKBMFormat = useKBMFormat
    }
}
