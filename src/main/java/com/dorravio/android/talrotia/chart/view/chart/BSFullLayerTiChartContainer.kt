/*
 * Shows one chart view per active indicator state. It uses a simple container for up to two charts
 * and a multi-chart list for more. Setting activeStates keeps only the active entries and launches
 * a main-thread coroutine. That coroutine rebuilds the views only when their count differs, then
 * binds each view to its state by index. The layout config builder and the adapter set are shared:
 * views created later receive them at creation, and setting either one pushes it onto existing
 * views. A pending refresh is cancelled when a new list arrives and on detach.
 */
package com.dorravio.android.talrotia.chart.view.chart

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.chart.style2.ChartAdapterSet
import app.chart.style2.ChartUtil
import chart.core.state.ChartView
import app.binding.LayoutBsFullLayerTiChartContainerBinding
import chart.layout.ChartLayoutConfig
import chart.ui.TiChartView
import app.indicator.state.IndicatorStateBase
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class BSFullLayerTiChartContainer : FrameLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        binding = LayoutBsFullLayerTiChartContainerBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Refreshes are launched on this scope's main dispatcher, where view changes are permitted.
     */
    private val scope: CoroutineScope = MainScope()
    private val binding: LayoutBsFullLayerTiChartContainerBinding
    private val chartViews: LinkedList<TiChartView> = LinkedList()

    var chartLayoutConfigBuilder: ChartLayoutConfig.Builder? = null
        set(value) {
            // Wraps the given builder in a new one with the x axis hidden. Every existing chart
            // view then gets a freshly built config, and a view is skipped when nothing is built.
            field = ChartLayoutConfig.Builder(value)
                    .setShowXAxis(false)
            chartViews.forEach {
                it.setChartLayoutConfig(field?.build() ?: return@forEach)
            }
        }

    var adapters: ChartAdapterSet<ChartView>? = null
        set(value) {
            // Setting null leaves existing views with the adapters they already have; only a
            // non-null set is inserted into each view.
            value?.also {
                chartViews.forEach { chartView -> it.insertIntoView(chartView) }
            }
            field = value
        }

    private var activeStatesJob: Job? = null
    /**
     * The backing ArrayList is cleared and refilled rather than replaced, so anyone holding the
     * list sees its contents change; inactive states are dropped.
     */
    var activeStates: List<IndicatorStateBase> = ArrayList()
        set(value) {
            (field as ArrayList<IndicatorStateBase>).also {
                it.clear()
                it.addAll(value.toMutableList().filter { subTiState ->
                    subTiState.isActive
                })
            }
            // Cancelling the previous job means that when several lists are set before it starts,
            // only the latest one is applied.
            activeStatesJob?.cancel()
            activeStatesJob = scope.launch {
                refreshChartViews()
            }
        }

    private fun refreshChartViews() {
        // Views are rebuilt only when the count changes; with equal counts only the state binding
        // below runs.
        if (activeStates.size != chartViews.size) {
            // Example: two active states use the simple container with weighted views; three
            // switch to the multi-chart list with fixed-height views.
            val isSimpleLayout = activeStates.size <= 2
            // Both containers are emptied first, so kept views can move to the other container
            // when the layout flips.
            clearViews()
            val container = if (isSimpleLayout) binding.simpleChartContainer else binding.multiChartList
            if (activeStates.size > chartViews.size) {
                while (activeStates.size > chartViews.size) {
                    // New views are software-rendered and get the current config and adapters, if
                    // these are set, at creation.
                    chartViews.add(TiChartView(context).also {
                        it.setLayerType(LAYER_TYPE_SOFTWARE, null)
                        chartLayoutConfigBuilder?.also { builder ->
                            it.setChartLayoutConfig(builder.build())
                        }
                        adapters?.also { adapterSet ->
                            it.chartDataAdapter = adapterSet.dataAdapter
                            it.chartLayoutManager = adapterSet.layoutManager
                            it.chartTouchAdapter = adapterSet.touchAdapter
                        }
                    })
                }
            }else {
                while (activeStates.size < chartViews.size) {
                    // Surplus views are removed from the end, so the first views keep their order.
                    chartViews.removeLast()
                }
            }
            setUpDisplayContainer(isSimpleLayout)
            // Every kept view is re-added to the chosen container with layout params that match
            // the layout.
            chartViews.forEach { chartView ->
                chartView.layoutParams = buildLayoutParams(isSimpleLayout)
                container.addView(chartView)
            }
        }
        // Binding is by index: view i shows activeStates[i] and is tagged with that state's class.
        // The adapters are re-inserted on every refresh.
        chartViews.forEachIndexed { index, chartView ->
            activeStates.getOrNull(index)?.also {
                adapters?.insertIntoView(chartView)
                chartView.tag = it.javaClass
                chartView.state = it
            }
        }
    }

    private fun setUpDisplayContainer(isSimpleLayout: Boolean) {
        // Exactly one of the two containers is visible; the other is GONE, so it takes no space.
        val (show, hide) = if (isSimpleLayout) (binding.simpleChartContainer to binding.multiChartContainer) else (binding.multiChartContainer to binding.simpleChartContainer)
        show.visibility = View.VISIBLE
        hide.visibility = View.GONE
    }

    /**
     * Simple layout: full width, with height shared by weight 1. Multi layout: a fixed height of
     * screen height divided by 3.5, so 2100 px gives 600 px. Both layouts get a top margin from
     * ChartUtil.toDP(1f).
     */
    fun buildLayoutParams(isSimpleLayout: Boolean): LinearLayout.LayoutParams {
        val lp = if (isSimpleLayout) LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f)
        else LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (context.resources.displayMetrics.heightPixels/3.5).toInt())
        lp.topMargin = ChartUtil.toDP(1f, context)
        return lp
    }
    private fun clearViews() {
        binding.simpleChartContainer.removeAllViews()
        binding.multiChartList.removeAllViews()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the pending refresh is cancelled; the views and states remain, so setting
        // activeStates again refreshes normally.
        activeStatesJob?.cancel()
        activeStatesJob = null
    }
}
