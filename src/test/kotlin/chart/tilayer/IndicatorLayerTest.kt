package chart.tilayer

import android.view.View.MeasureSpec
import app.chart.label.DefaultAxisMapper
import app.chart.style2.ChartStyles
import app.indicator.state.RsiState
import app.indicator.state.SmaState
import app.indicator.state.VolState
import chart.base.IndicatorLayerGroup
import chart.core.state.ChartStateManager
import chart.core.state.ChartView
import chart.data2.ChartData
import chart.data2.ChartDataContainer
import chart.layout.ChartLayoutConfig
import chart.time.TimeZoneConfig
import chart.ui.TiChartView
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.data.config.Interval
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Indicator layers of the chart: bars go through the chart state (which computes the TI data) into
 * an indicator layer view, whose drawer decides the y range the chart shows.
 */
@RunWith(RobolectricTestRunner::class)
class IndicatorLayerTest {

    private fun container(volumes: List<Long>): ChartDataContainer {
        val data = ChartData()
        volumes.forEachIndexed { i, vol ->
            val time = 1_700_000_000_000L + i * 300_000L
            val close = 100.0 + i
            data.chartDataMap[time] = OriginalChartValues(time, close - 1, close + 1, close - 2, close, vol)
        }
        return ChartDataContainer("00700", Interval.MIN_5, TimeZoneConfig.getDefault()).apply {
            addData("default", data)
        }
    }

    @Test
    fun volumeLayerRangeStartsAtZeroAndReachesTheHighestVisibleVolume() {
        val context = RuntimeEnvironment.getApplication()
        val volume = VolState.getDefault(isActive = true)
        val chart = ChartView()
        chart.setTiStates(listOf(volume), false)
        chart.setData(container(listOf(500L, 700L, 900L, 600L, 800L)), isResetRange = true, forceRefresh = true)

        val layer = ArrowChartView(context).apply { state = volume }
        layer.refreshData(chart.chartLayerData, null)

        val allBars = DefaultAxisMapper().apply { setValueRange(0.0, 5.0); setPixelRange(0f, 500f) }
        val range = layer.config(allBars)
        assertEquals(0.0, range.minValue, 0.0)
        assertEquals(900.0, range.maxValue, 0.0)

        // Only the bars in view count: the first two bars peak at 700.
        val firstTwo = DefaultAxisMapper().apply { setValueRange(0.0, 2.0); setPixelRange(0f, 500f) }
        assertEquals(700.0, layer.config(firstTwo).maxValue, 0.0)
    }

    @Test
    fun infoLayerReservesOneRowPerIndicator() {
        val context = RuntimeEnvironment.getApplication()
        val group = IndicatorLayerGroup(context)
        assertEquals(0f, group.calculateTiInfoLayerHeight(), 0f)

        group.states = listOf(SmaState.getDefault(), RsiState.getDefault(isActive = true))
        val row = 12f * context.resources.displayMetrics.density + 3f
        assertEquals(2 * row, group.calculateTiInfoLayerHeight(), 0.01f)
    }

    /**
     * A tall indicator chart with the light style's 1dp border: the x-axis strip is 5% of the content height (inside
     * the border and the 5 px gap), and one density unit more is kept free below the content.
     */
    @Test
    fun xAxisStripIsFivePercentOfTheContentHeight() {
        val context = RuntimeEnvironment.getApplication()
        val chart = TiChartView(context)
        chart.chartLayoutManager = ChartStateManager(ChartStyles.getLightChartStyle(true))
        chart.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY))
        chart.setChartLayoutConfig(ChartLayoutConfig.Builder().build())

        val density = context.resources.displayMetrics.density
        val top = density
        val bottom = 2000f - density - 5f
        val content = chart.chartLayoutModel.chartContentModel
        assertEquals(top, content.top, 0.001f)
        assertEquals(bottom - (bottom - top) * 0.05f - density, content.bottom, 0.001f)
    }
}
