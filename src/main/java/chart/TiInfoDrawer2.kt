package chart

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
import app.chart.tiformat.BBTiData
import app.chart.tiformat.DMITiData
import app.chart.tiformat.EMATiData
import app.chart.tiformat.KDJTiData
import app.chart.tiformat.LineMap
import app.chart.tiformat.MACDTiData
import app.chart.tiformat.OBVTiData
import app.chart.tiformat.ROCTiData
import app.chart.tiformat.RSITiData
import app.chart.tiformat.SARTiData
import app.chart.tiformat.SMATiData
import app.chart.tiformat.STCFastTiData
import app.chart.tiformat.STCSlowTiData
import app.chart.tiformat.VolTiData
import app.chart.tiformat.WillPrTiData
import app.chart.tiformat.WmaTiData
import app.chart.willpr.WillPrLegend
import app.chart.wma.WmaLegend
import app.highlight.ChartMapper
import app.model.AdxrState
import app.model.AreaState
import app.model.CandleState
import app.model.CciState
import app.model.ChartState
import app.model.DiffState
import app.model.FourLineState
import app.model.MaState
import app.model.MacdState
import app.model.RsiState
import app.model.SmaState
import app.model.SmaState2
import app.model.StateM
import app.model.StateN
import app.model.TiState
import app.model.WillPRState
import chart.data.LayoutModel
import chart.ema.EmaInfoProvider
import chart.kdj.KdjLegendRenderer
import chart.sar.SarLineInfo
import chart.stc.StcLineInfoProvider
import chart.stochastic.StochasticLabelInfo
import chart.volume.VolumeInfo
import indicator.dmi.DmiLegend

/**
 * Draws one legend per indicator state, stacked top to bottom in the order of the states list.
 */
class TiInfoDrawer2(private val context: Context) :
    GenericChartDrawer<Map<TiState, LineMap<*>>>(context) {
    /**
     * Drawers read their data from this map when they are built, so it must be filled before
     * createDrawers runs.
     */
    private val dataMap: HashMap<TiState, LineMap<*>> = HashMap()
    private var states: List<TiState> = emptyList()
    private var numberFormat: String = "#,##0.000"

    private val drawers: ArrayList<TiInfoDrawer<*, *, *>> = ArrayList()

    /**
     * Throws away all current drawers and builds new ones, so settings given to the old drawers
     * must be applied again. If a state has no entry, or its data has another type, the safe cast
     * yields null and the drawer starts with no data.
     */
    private fun createDrawers() {
        drawers.clear()
        states.forEach {
            // The branches are checked in order and the first matching type wins. Because this
            // when is an expression with no else, each TiState type must be covered for it to
            // compile.
            val drawer: TiInfoDrawer<*, *, *> = when (it) {
                is AreaState -> BollingerBandsLegend(context, it).apply {
                    (dataMap[it] as? BBTiData)?.let {
                        setData(it)
                    }
                }
                is CandleState -> EmaInfoProvider(context, it).apply {
                    (dataMap[it] as? EMATiData)?.let {
                        setData(it)
                    }
                }
                is ChartState -> SarLineInfo(context, it).apply {
                    (dataMap[it] as? SARTiData)?.let {
                        setData(it)
                    }
                }
                is FourLineState -> SmaLegendDrawer(context, it).apply {
                    (dataMap[it] as? SMATiData)?.let {
                        setData(it)
                    }
                }
                is SmaState2 -> WmaLegend(context, it).apply {
                    (dataMap[it] as? WmaTiData)?.let {
                        setData(it)
                    }
                }
                is AdxrState -> DmiLegend(context, it).apply {
                    (dataMap[it] as? DMITiData)?.let {
                        setData(it)
                    }
                }
                is CciState -> KdjLegendRenderer(context, it).apply {
                    (dataMap[it] as? KDJTiData)?.let {
                        setData(it)
                    }
                }
                is DiffState -> DiffLegend(context, it).apply {
                    (dataMap[it] as? MACDTiData)?.let {
                        setData(it)
                    }
                }
                is MaState -> MaLegend(context, it).apply {
                    (dataMap[it] as? OBVTiData)?.let {
                        setData(it)
                    }
                }
                is MacdState -> MacdLegend(context, it).apply {
                    (dataMap[it] as? ROCTiData)?.let {
                        setData(it)
                    }
                }
                is RsiState -> RsiLegend(context, it).apply {
                    (dataMap[it] as? RSITiData)?.let {
                        setData(it)
                    }
                }
                is StateM -> StochasticLabelInfo(context, it).apply {
                    (dataMap[it] as? STCFastTiData)?.let {
                        setData(it)
                    }
                }
                is StateN -> StcLineInfoProvider(context, it).apply {
                    (dataMap[it] as? STCSlowTiData)?.let {
                        setData(it)
                    }
                }
                is SmaState -> VolumeInfo(context, it).apply {
                    (dataMap[it] as? VolTiData)?.let {
                        setData(it)
                    }
                }
                is WillPRState -> WillPrLegend(context, it).apply {
                    (dataMap[it] as? WillPrTiData)?.let {
                        setData(it)
                    }
                }
            }
            // New drawers take the current style here, because postSetChartStyle only reaches the
            // drawers that already exist.
            drawer.chartStyle = chartStyle
            // Diff, MA and volume legends do not take the shared number format
            when (drawer) {
                is DiffLegend -> {}
                is MaLegend -> {}
                is VolumeInfo -> {}
                else -> drawer.setNumberFormat(numberFormat)
            }
            drawers.add(drawer)
        }
    }

    /**
     * Adds up the layer heights of all drawers, giving 0 when there are none.
     */
    fun calculateTiInfoLayerHeight() = drawers.sumOf { it.layerHeight.toDouble() }.toFloat()

    override fun draw(canvas: Canvas, layoutModel: LayoutModel, mappers: ChartMapper) {
        synchronized(drawers.toMutableList()) {
            // The smallest adjusted width sets the text size of every drawer, so all legends share
            // one size. This step is skipped when there are no drawers.
            drawers.minOfOrNull { it.adjustWidth(layoutModel) }?.also { width ->
                drawers.forEach { it.setTextSize(width) }
            }
            // Drawing starts at the top of the chart content or of the layer, depending on the
            // inside-chart setting.
            var yOffset =
                (if (layoutModel.chartLayoutConfig.isShowTiInfoInsideChart) layoutModel.chartContentModel else layoutModel.layerModel).top
            drawers.forEach {
                // Each drawer returns the height it used, so the next one is drawn just below it.
                val drawHeight = it.draw(canvas, layoutModel, yOffset)
                yOffset += drawHeight
            }
        }
    }

    /**
     * Passes a new style on to the existing drawers. Drawers built later get it in createDrawers.
     */
    override fun postSetChartStyle(chartStyle: ChartStyle) {
        super.postSetChartStyle(chartStyle)
        drawers.forEach {
            it.chartStyle = chartStyle
        }
    }

    /**
     * Replaces the data completely and rebuilds the drawers, so setIndex must be called again
     * afterwards.
     */
    fun setData(data: Map<TiState, LineMap<*>>) {
        dataMap.clear()
        dataMap.putAll(data)
        createDrawers()
    }

    fun setIndex(index: Int) {
        drawers.forEach { it.setIndex(index) }
    }

    /**
     * The value is kept so that drawers built later also get it.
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
            it.setNumberFormat(value)
        }
    }

    /**
     * The order of the list sets the order in which legends are stacked.
     */
    fun setStates(value: List<TiState>) {
        this.states = value
        createDrawers()
    }
}
