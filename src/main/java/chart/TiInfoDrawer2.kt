/*
 * Draws indicator legends: one drawer per indicator state, stacked from top to bottom. Calling
 * setStates or setData stores the new input and rebuilds the whole drawer list under the list's
 * lock. Each new drawer gets the data that matches its state, the current chart style, and, except
 * for three legend kinds, the shared number format. When drawing, every drawer gets the same text
 * size, taken from the narrowest adjusted width. Each legend is then placed directly below the one
 * before it, starting at the top of the chart content area or of the layer area.
 */
package chart

import app.indicator.state.BBState
import app.indicator.state.DMIState
import app.indicator.state.EMAState
import app.indicator.state.IndicatorState2
import app.indicator.state.KDJState
import app.indicator.state.MACDState
import app.indicator.state.ObvState
import app.indicator.state.RocState
import app.indicator.state.RsiState
import app.indicator.state.SarState
import app.indicator.state.SmaState
import app.indicator.state.StcFastState
import app.indicator.state.StcSlowState
import app.indicator.state.VolState
import app.indicator.state.WillPrState
import app.indicator.state.WmaState

import android.content.Context
import android.graphics.Canvas
import app.chart.bollinger.BollingerBandsLegend
import app.chart.diff.DiffLegend
import app.chart.ma.MaLegend
import app.chart.ma.SmaLegendDrawer
import app.chart.macd.MacdLegend
import app.chart.render.GenericChartDrawer
import chart.rsi.RsiLegend
import app.chart.style.ChartStyle
import app.indicator.data.BBTiData
import app.indicator.data.DmiTiData
import app.indicator.data.EmaTiData
import app.indicator.data.KdjTiData
import app.indicator.data.LineMapTiData
import app.indicator.data.MacdTiData
import app.indicator.data.ObvTiData
import app.indicator.data.RocTiData
import app.indicator.data.RSITiData
import app.indicator.data.SARTiData
import app.indicator.data.SMATiData
import app.indicator.data.STCFastTiData
import app.indicator.data.STCSlowTiData
import app.indicator.data.VOLTiData
import app.indicator.data.WILLPRTiData
import app.indicator.data.WMATiData
import app.chart.willpr.WillPrLegend
import app.chart.wma.WmaLegend
import app.chart.label.ChartMapper
import chart.layout.ChartLayoutController
import chart.ema.EmaInfoProvider
import chart.kdj.KdjLegendRenderer
import chart.sar.SarLineInfo
import chart.stc.StcLineInfoProvider
import chart.stochastic.StochasticLabelInfo
import chart.volume.VolumeInfo
import indicator.dmi.DmiLegend

class TiInfoDrawer2(private val context: Context) :
    GenericChartDrawer<Map<IndicatorState2, LineMapTiData<*>>>(context) {
    /**
     * Entries are read only for states in states, so data for a state missing from that list is
     * kept but never drawn.
     */
    private val dataMap: HashMap<IndicatorState2, LineMapTiData<*>> = HashMap()
    /**
     * The order of this list is the order legends are stacked, since drawers are built and drawn
     * in this order.
     */
    private var states: List<IndicatorState2> = emptyList()
    /**
     * Applied to every drawer except diff, MA and volume legends, both when drawers are rebuilt
     * and in setNumberFormat.
     */
    private var numberFormat: String = "#,##0.000"

    /**
     * Replaced as a whole by createDrawers; setData, setStates and draw hold this list's lock
     * while they use it.
     */
    private val drawers: ArrayList<TiInfoDrawer<*, *, *>> = ArrayList()

    /**
     * Callers hold the drawers lock, as setData and setStates do. Each state yields exactly one
     * drawer. Data is attached only if dataMap holds an entry of the matching data class;
     * otherwise the drawer is built without data. For example, an RsiState mapped to a MacdTiData
     * gets an RsiLegend with no data set.
     */
    private fun createDrawers() {
        drawers.clear()
        states.forEach {
            // The branches are checked in order and the first matching type wins. Because this
            // when is an expression with no else, each IndicatorState2 type must be covered for it to
            // compile.
            val drawer: TiInfoDrawer<*, *, *> = when (it) {
                is BBState -> BollingerBandsLegend(context, it).apply {
                    (dataMap[it] as? BBTiData)?.let {
                        setData(it)
                    }
                }
                is EMAState -> EmaInfoProvider(context, it).apply {
                    (dataMap[it] as? EmaTiData)?.let {
                        setData(it)
                    }
                }
                is SarState -> SarLineInfo(context, it).apply {
                    (dataMap[it] as? SARTiData)?.let {
                        setData(it)
                    }
                }
                is SmaState -> SmaLegendDrawer(context, it).apply {
                    (dataMap[it] as? SMATiData)?.let {
                        setData(it)
                    }
                }
                is WmaState -> WmaLegend(context, it).apply {
                    (dataMap[it] as? WMATiData)?.let {
                        setData(it)
                    }
                }
                is DMIState -> DmiLegend(context, it).apply {
                    (dataMap[it] as? DmiTiData)?.let {
                        setData(it)
                    }
                }
                is KDJState -> KdjLegendRenderer(context, it).apply {
                    (dataMap[it] as? KdjTiData)?.let {
                        setData(it)
                    }
                }
                is MACDState -> DiffLegend(context, it).apply {
                    (dataMap[it] as? MacdTiData)?.let {
                        setData(it)
                    }
                }
                is ObvState -> MaLegend(context, it).apply {
                    (dataMap[it] as? ObvTiData)?.let {
                        setData(it)
                    }
                }
                is RocState -> MacdLegend(context, it).apply {
                    (dataMap[it] as? RocTiData)?.let {
                        setData(it)
                    }
                }
                is RsiState -> RsiLegend(context, it).apply {
                    (dataMap[it] as? RSITiData)?.let {
                        setData(it)
                    }
                }
                is StcFastState -> StochasticLabelInfo(context, it).apply {
                    (dataMap[it] as? STCFastTiData)?.let {
                        setData(it)
                    }
                }
                is StcSlowState -> StcLineInfoProvider(context, it).apply {
                    (dataMap[it] as? STCSlowTiData)?.let {
                        setData(it)
                    }
                }
                is VolState -> VolumeInfo(context, it).apply {
                    (dataMap[it] as? VOLTiData)?.let {
                        setData(it)
                    }
                }
                is WillPrState -> WillPrLegend(context, it).apply {
                    (dataMap[it] as? WILLPRTiData)?.let {
                        setData(it)
                    }
                }
            }
            // New drawers copy the current style here; later style changes reach them through
            // postSetChartStyle.
            drawer.chartStyle = chartStyle
            // Diff, MA and volume legends do not take the shared number format
            when (drawer) {
                is DiffLegend -> {}
                is MaLegend -> {}
                is VolumeInfo -> {}
                else -> drawer.numberFormat = numberFormat
            }
            drawers.add(drawer)
        }
    }

    /**
     * Heights are summed as Double and narrowed back to Float, so 20f and 24.5f give 44.5f; with
     * no drawers the result is 0.
     */
    fun calculateTiInfoLayerHeight() = drawers.sumOf { it.layerHeight.toDouble() }.toFloat()

    /**
     * Holding the lock keeps a rebuild from swapping the drawer list while legends are being
     * drawn.
     */
    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        synchronized(drawers) {
            // All legends get the text size for the smallest adjusted width; for example, widths
            // 180 and 150 give setTextSize(150) for both. With no drawers, minOfOrNull returns
            // null and this step is skipped.
            drawers.minOfOrNull { it.adjustWidth(layoutModel) }?.also { width ->
                drawers.forEach { it.setTextSize(width) }
            }
            // Legends shown inside the chart start at the top of the content area; otherwise they
            // start at the top of the layer area.
            var yOffset =
                (if (layoutModel.chartLayoutConfig.isShowTiInfoInsideChart) layoutModel.chartContentModel else layoutModel.layerModel).top
            drawers.forEach {
                // Each drawer returns the height it used, which pushes the next legend down: a
                // start of 10 with heights 18 and 18 places the second legend at 28 and leaves
                // yOffset at 46.
                val drawHeight = it.draw(canvas, layoutModel, yOffset)
                yOffset += drawHeight
            }
        }
    }

    /**
     * Updates drawers that already exist; drawers built later take the style in createDrawers.
     */
    override fun postSetChartStyle(chartStyle: ChartStyle) {
        super.postSetChartStyle(chartStyle)
        drawers.forEach {
            it.chartStyle = chartStyle
        }
    }

    /**
     * Drawers are rebuilt from the current states, so data set before setStates is still attached
     * once the states arrive.
     */
    fun setData(data: Map<IndicatorState2, LineMapTiData<*>>) {
        dataMap.clear()
        dataMap.putAll(data)
        synchronized(drawers) { createDrawers() }
    }

    /**
     * Only the current drawers receive the index; a later setData or setStates builds new drawers
     * without it, so the index must be set again after either call.
     */
    fun setIndex(index: Int) {
        drawers.forEach { it.index = index }
    }

    /**
     * The stored value also reaches drawers built later through createDrawers; the legend kinds
     * excluded here are the same ones skipped there.
     */
    fun setNumberFormat(value: String) {
        numberFormat = value
        drawers.filter {
            when (it) {
                is DiffLegend -> false
                is MaLegend -> false
                is VolumeInfo -> false
                else -> true
            }
        }.forEach {
            it.numberFormat = value
        }
    }

    /**
     * Rebuilds the drawers for the new states, reusing whatever data dataMap already holds.
     */
    fun setStates(value: List<IndicatorState2>) {
        this.states = value
        synchronized(drawers) { createDrawers() }
    }
}
