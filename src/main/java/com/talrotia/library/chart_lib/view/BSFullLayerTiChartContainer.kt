/*
 * Hosts one LayerChartView for each active ChartState and chooses between two layouts depending on
 * how many states are active. Setting activeStates keeps only the active states and launches a
 * coroutine on the main scope. That coroutine rebuilds the views only when their count changes,
 * then passes each state to its view. Adapters and the layout config builder are applied at once
 * to existing views and are read again whenever new views are created. Any pending update job is
 * cancelled before a new one starts and when the view is detached.
 */
package com.talrotia.library.chart_lib.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import databinding.BSFullLayerTiChartContainerBinding
import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView
import util.AdapterHolder
import util.ChartUtils
import java.util.LinkedList
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import adapter.ChartAdapter
import state.ChartState
import config.ChartLayoutConfig

class BSFullLayerTiChartContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = BSFullLayerTiChartContainerBinding.inflate(LayoutInflater.from(context), this, true)
    private val scope = MainScope()
    private val chartViews = LinkedList<LayerChartView>()
    /**
     * A non-null holder is applied to every existing chart view immediately; null is stored
     * without touching the views.
     */
    var adapters: AdapterHolder<ChartAdapter>? = null
        set(value) {
            field = value
            if (value != null) chartViews.forEach { value.insertIntoView(it) }
        }
    var chartLayoutConfigBuilder: ChartLayoutConfig.Builder? = null
        set(value) {
            // The given builder is wrapped in a new Builder with the X axis turned off, and each
            // existing view gets its own freshly built config.
            field = ChartLayoutConfig.Builder(value).setShowXAxis(false)
            chartViews.forEach { it.setChartLayoutConfig(field!!.build()) }
        }
    private val activeStateList = ArrayList<ChartState>()
    var activeStates: List<ChartState>
        get() = activeStateList
        set(value) {
            // Only states whose isActive() is true are kept, so the number of chart views follows
            // the filtered count, not the size of value.
            val newStates = value.toMutableList().filter { it.isActive() }
            activeStateList.clear()
            activeStateList.addAll(newStates)
            // Cancelling first drops an earlier update that has not yet run on the main thread, so
            // only the latest assignment is applied.
            activeStatesJob?.cancel()
            activeStatesJob = scope.launch { updateChartViews() }
        }
    private var activeStatesJob : Job? = null

    private fun updateChartViews() {
        // One or two states use weighted views that share the space; three or more use
        // fixed-height views.
        val isSimpleLayout = activeStates.size <= 2
        // Views are rebuilt only when the count changes. For example, going from 3 to 2 states
        // clears both containers, removes the last view and re-adds the remaining two with
        // weighted params.
        if (activeStates.size != chartViews.size) {
            clearContainers()
            val viewsContainer = if (isSimpleLayout) binding.d else binding.b
            if (activeStates.size > chartViews.size)
                while (activeStates.size > chartViews.size) {
                    chartViews.add(LayerChartView(context).apply {
                        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                        chartLayoutConfigBuilder?.let {
                            setChartLayoutConfig(it.build())
                        }
                        adapters?.let {
                            setChartDataAdapter(it.dataAdapter)
                            setChartLayoutManager(it.layoutManager)
                            setChartTouchAdapter(it.touchAdapter)
                        }
                    })
                }
            else
                while (activeStates.size < chartViews.size)
                    chartViews.removeLast()
            setUpDisplayContainer(isSimpleLayout)
            chartViews.forEach {
                it.layoutParams = createLayoutParams(isSimpleLayout)
                viewsContainer.addView(it)
            }
        }
        // States and views are paired by index. Every view gets the adapters again, a tag set to
        // its state's class and the state itself on each update, even when the count did not
        // change.
        for (i in 0 until chartViews.size) {
            val activeState = activeStates.getOrNull(i) ?: continue
            adapters?.insertIntoView(chartViews[i])
            chartViews[i].tag = activeState::class.java
            chartViews[i].setState(activeState)
        }
    }

    /**
     * In the fixed-height layout each view is the screen height divided by 3.5; for example, 2400
     * px gives 685 px after toInt truncation. Both layouts add a top margin from
     * ChartUtils.toDP(1f, context).
     */
    private fun createLayoutParams(isSimpleLayout: Boolean) =
        (if (isSimpleLayout) LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
            1f
        ) else LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            (context.resources.displayMetrics.heightPixels / 3.5).toInt()
        )).apply { topMargin = ChartUtils.toDP(1f, context) }

    /* utils */
    private fun clearContainers() {
        binding.d.removeAllViews()
        binding.b.removeAllViews()
    }

    private fun setUpDisplayContainer(isSimpleLayout: Boolean) {
        val (visibleContainer,hideContainer) = if (isSimpleLayout) Pair(binding.d,binding.c) else Pair(binding.c,binding.d)
        visibleContainer.visibility = View.VISIBLE
        hideContainer.visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        activeStatesJob?.cancel()
        activeStatesJob = null
    }

}
