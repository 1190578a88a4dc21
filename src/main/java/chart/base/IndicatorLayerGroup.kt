/*
 * Builds one info-box layer per indicator state and stacks them vertically in a single renderer.
 * Assigning states or calling setData rebuilds the whole layer list, creating a fresh drawer for
 * each state and handing it the stored data for that state when the data has the matching subtype.
 * Every layer copies the group's chart style and, except for three legend types, its number
 * format. During draw all layers share one text size and are laid out top to bottom, each starting
 * where the previous one's returned height ended.
 */
package chart.base

import android.content.Context
import android.graphics.Canvas
import app.chart.drawer.DataChartRenderer
import app.chart.label.ChartMapper
import app.chart.kdj.KdjLineInfoProvider
import app.chart.macd.MacdInfoLayer
import app.chart.stochastic.StochasticInfoProvider
import app.chart.willpr.WillPRLineInfoProvider
import app.chart.ema.EmaLineInfoProvider
import app.indicator.WmaInfo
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
import bollingerbands.BollingerBandsLineInfo
import chart.rsi.RsiLegend
import chart.indicator.sma.SmaLegend
import chart.roc.RocChartInfo
import chart.stc.StcLegendChart
import chart.volume.VolumeLegendRenderer
import chart.DmiInfoPanel
import chart.layout.ChartLayoutController
import app.chart.style.ChartStyle
import obv.ObvChartLines
import sar.SarInfoProvider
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
import app.indicator.state.WmaState
import app.indicator.state.WillPrState

/**
 * 技术指标图层组合类
 * 实现类似列表的多图层叠加绘制功能
 */
class IndicatorLayerGroup(private val context: Context) : DataChartRenderer<Map<IndicatorState2, LineMapTiData<*>>>(context) {

    // 状态管理
    var states: List<IndicatorState2> = emptyList()
        set(value) {
            field = value
            // Any change to the state list discards the existing layers and builds new ones, so
            // per-layer settings made earlier, such as the index, do not carry over.
            rebuildLayers()
        }

    /**
     * Keyed by state, so a layer finds its data only when its state equals a key passed to
     * setData.
     */
    private val dataByState = HashMap<IndicatorState2, LineMapTiData<*>>()

    /**
     * Returns the live map, not a copy, so it always reflects the latest setData.
     */
    override val drawerData: Map<IndicatorState2, LineMapTiData<*>>
        get() = dataByState

    var numberFormat: String = "#,##0.000"
        set(value) {
            field = value
            // Pushes the format to current layers, skipping the same three legend types that
            // rebuildLayers skips; layers built later get the value there.
            layers.filter { it !is StcLegendChart && it !is WillPRLineInfoProvider && it !is VolumeLegendRenderer }.forEach { it.numberFormat = value }
        }

    /**
     * Locked in rebuildLayers and draw, so a rebuild cannot clear the list partway through a draw.
     */
    private val layers = arrayListOf<InfoBoxDrawer<*, *, *>>()

    // 设置数据分发
    fun setData(data: Map<IndicatorState2, LineMapTiData<*>>) {
        // Replaces rather than merges, so states missing from the new map lose their data on
        // rebuild.
        dataByState.clear()
        dataByState.putAll(data)
        // Layers receive data only when they are created, so if states were set first, this
        // rebuild is what attaches the data.
        rebuildLayers()
    }

    // 根据状态重建图层列表
    private fun rebuildLayers() = synchronized(layers) {
        layers.clear()

        // Layer order follows the order of states, which is also the top-to-bottom drawing order.
        states.forEach { state ->
            val layer: InfoBoxDrawer<*, *, *> = when (state) {
                is MACDState -> MacdInfoLayer(context, state).apply {
                    // Data whose type does not match the layer is ignored, leaving that layer
                    // without data.
                    dataByState[state]?.let { if (it is MacdTiData) setData(it) }
                }

                is BBState -> BollingerBandsLineInfo(context, state).apply {
                    dataByState[state]?.let { if (it is BBTiData) setData(it) }
                }

                is EMAState -> EmaLineInfoProvider(context, state).apply {
                    dataByState[state]?.let { if (it is EmaTiData) setData(it) }
                }

                is SmaState -> SmaLegend(context, state).apply {
                    dataByState[state]?.let { if (it is SMATiData) setData(it) }
                }

                is WmaState -> WmaInfo(context, state).apply {
                    dataByState[state]?.let { if (it is WMATiData) setData(it) }
                }

                is KDJState -> KdjLineInfoProvider(context, state).apply {
                    dataByState[state]?.let { if (it is KdjTiData) setData(it) }
                }

                is StcFastState -> StochasticInfoProvider(context, state).apply {
                    dataByState[state]?.let { if (it is STCFastTiData) setData(it) }
                }

                is StcSlowState -> StcLegendChart(context, state).apply {
                    dataByState[state]?.let { if (it is STCSlowTiData) setData(it) }
                }

                is WillPrState -> WillPRLineInfoProvider(context, state).apply {
                    dataByState[state]?.let { if (it is WILLPRTiData) setData(it) }
                }

                is DMIState -> DmiInfoPanel(context, state).apply {
                    dataByState[state]?.let { if (it is DmiTiData) setData(it) }
                }

                is RocState -> RocChartInfo(context, state).apply {
                    dataByState[state]?.let { if (it is RocTiData) setData(it) }
                }

                is SarState -> SarInfoProvider(context, state).apply {
                    dataByState[state]?.let { if (it is SARTiData) setData(it) }
                }

                is ObvState -> ObvChartLines(context, state).apply {
                    dataByState[state]?.let { if (it is ObvTiData) setData(it) }
                }

                is VolState -> VolumeLegendRenderer(context, state).apply {
                    dataByState[state]?.let { if (it is VOLTiData) setData(it) }
                }

                is RsiState -> RsiLegend(context, state).apply {
                    dataByState[state]?.let { if (it is RSITiData) setData(it) }
                }
            }

            // 配置图层
            layer.apply {
                // Copying the current style here gives new layers any style set earlier through
                // postSetChartStyle.
                chartStyle = this@IndicatorLayerGroup.chartStyle
                if (this !is StcLegendChart && this !is WillPRLineInfoProvider && this !is VolumeLegendRenderer) {
                    numberFormat = this@IndicatorLayerGroup.numberFormat
                }
            }

            layers.add(layer)
        }
    }

    // 计算总高度
    fun calculateTiInfoLayerHeight(): Float = layers.sumOf { it.layerHeight.toDouble() }.toFloat()

    // 绘制逻辑
    override fun draw(canvas: Canvas, layoutModel: ChartLayoutController, mappers: ChartMapper) {
        synchronized(layers) {
            // 同步调整文字大小
            val minTextSize = layers.fold<InfoBoxDrawer<*, *, *>, Float?>(null) { acc, layer ->
                layer.adjustWidth(layoutModel).let { width -> acc?.let { minOf(it, width) } ?: width }
            }

            // minTextSize is null only when there are no layers; otherwise it is the smallest
            // value from adjustWidth, e.g. 12f, 10f and 14f give 10f for every layer.
            minTextSize?.let { size ->
                layers.forEach { it.setTextSize(size) }
            }

            // 垂直布局绘制
            var currentTop =
                    if (layoutModel.chartLayoutConfig.isShowTiInfoInsideChart) {
                        // Inside-chart mode starts stacking at the chart content's top; otherwise
                        // at the layer area's top.
                        layoutModel.chartContentModel.top
                    } else {
                        layoutModel.layerModel.top
                    }
            layers.forEach { layer ->
                val height = layer.draw(canvas, layoutModel, currentTop)
                // Each layer's draw returns the height it used; starting at 100 with heights 20
                // and 30, layers start at 100 and 120.
                currentTop += height
            }
        }
    }

    /**
     * After the base handling, existing layers get the new style.
     */
    override fun postSetChartStyle(chartStyle: ChartStyle) {
        super.postSetChartStyle(chartStyle)
        // 同步样式到所有子图层
        layers.forEach { it.chartStyle = chartStyle }
    }

    fun setIndex(index: Int) {
        // Only current layers receive the index.
        layers.forEach {
            it.index = index
        }
    }
}
