/*
 * Stacks one small indicator chart per active indicator state vertically and keeps the charts in
 * step with the active list. Assigning activeStates keeps only active entries, reorders them in
 * the background against the previous order, then on the main thread replaces the list and calls
 * rebuildChartViews. That method grows or shrinks the chart list and binds each chart to its
 * state, its selectable alternatives and a click listener. Style, layout config and adapters are
 * stored so charts created later get them too, and the availableStates pool feeds every chart's
 * choices through filterAvailableStates.
 */
package com.dorravio.android.talrotia.chart.view.chart

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import chart.layout.ChartLayoutConfig
import chart.core.state.ChartView
import app.chart.style2.ChartAdapterSet
import app.chart.popup.TiSelectionPopup
import app.chart.style2.ChartUtil
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.indicator.state.IndicatorStateBase
import app.indicator.state.IndicatorState2

class BSSmallLayerTiChartContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Kept in child order, so the chart at index i shows the entry at index i of activeStateItems.
     */
    private val chartViews = LinkedList<BSSmallLayerTiChart>()

    private var lightStyle = false

    fun setStyle(isLightStyle: Boolean) {
        lightStyle = isLightStyle
        chartViews.forEach {
            it.setStyle(isLightStyle)
        }
    }

    var chartLayoutConfig: ChartLayoutConfig.Builder? = null
        set(value) {
            // Small charts never show their axes, so a copy of the given config is used
            val config = ChartLayoutConfig.Builder(value).setShowXAxis(false).setShowYAxis(false)
            chartViews.forEach {
                it.setChartLayoutConfig(config)
            }
            field = config
        }

    var adapters: ChartAdapterSet<ChartView>? = null
        set(value) {
            value?.let { adapterSet -> chartViews.forEach { it.setAdapters(adapterSet) } }
            field = value
        }

    private val activeStateItems = LinkedList<IndicatorStateBase>()
    private val availableStates = ArrayList<IndicatorState2>()

    /**
     * A single params object, 50dp tall with a 1.5dp top margin, is assigned to every chart
     * created in rebuildChartViews.
     */
    private val itemLayoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChartUtil.toDP(50f, context)).apply {
        topMargin = ChartUtil.toDP(1.5f, context)
    }

    init {
        orientation = VERTICAL
    }

    var bsSmallLayerTiChartCallback: BSSmallLayerTiChart.OnActiveItemChangedListener? = null

    /**
     * Each assignment to activeStates increments this counter, and a background result is applied
     * only if no later assignment has happened since, so the newest list wins even when older work
     * finishes last.
     */
    private val activeStatesVersion = AtomicInteger(0)

    var activeStates: List<IndicatorStateBase>
        get() = activeStateItems
        set(value) {
            // The snapshot is taken on the caller's thread so the background work never reads
            // activeStateItems while it may be replaced.
            val oldList = LinkedList(activeStateItems.toList())
            val version = activeStatesVersion.incrementAndGet()
            CoroutineScope(Dispatchers.IO).launch {
                val rearrangeListDeferred = async {
                    rearrangeList(oldList, value.filter { it.isActive })
                }
                val rearranged = rearrangeListDeferred.await()

                withContext(Dispatchers.Main) {
                    // For example, two quick assignments get versions 3 and 4; if the result for 3
                    // arrives after 4 was issued, 3 != 4 and it is dropped.
                    if (version == activeStatesVersion.get()) {
                        activeStateItems.clear()
                        activeStateItems.addAll(rearranged)
                        rebuildChartViews()
                    }
                }
            }
        }

    private fun rebuildChartViews() {
        val activeStatesCopy = activeStates.toList()
        val activeStatesSize = activeStatesCopy.size

        // Views are recreated only when the count changes, and then all children are removed and
        // re-added in list order; with an equal count the existing charts are reused and only
        // rebound below.
        if (activeStatesSize != chartViews.size) {
            removeAllViews()
            if (activeStatesSize > chartViews.size) {
                while (activeStatesSize > chartViews.size) {
                    chartViews.add(BSSmallLayerTiChart(context).apply {
                        layoutParams = itemLayoutParams
                        setStyle(lightStyle)
                        chartLayoutConfig?.apply {
                            setChartLayoutConfig(this)
                        }
                        adapters?.apply {
                            setAdapters(this)
                        }
                    })
                }
            } else {
                while (activeStatesSize < chartViews.size) {
                    // Surplus charts come off the end, so 4 charts and 2 states drops the last
                    // two.
                    chartViews.removeLast()
                }
            }
            chartViews.forEach {
                addView(it)
            }
        }

        chartViews.forEachIndexed { index: Int, it: BSSmallLayerTiChart ->
            val item = activeStatesCopy.getOrNull(index)
            item?.let { subTiState ->
                it.setAvailableStates(filterAvailableStates(activeStatesCopy, subTiState))
                adapters?.apply {
                    it.setAdapters(this)
                }
                it.setSelectedStates(Collections.singletonList(subTiState))
                // The listener captures the state this chart shows, so the callback learns which
                // entry nextItem should replace.
                it.tiItemClickedListener = TiSelectionPopup.OnTiClickedListener { nextItem ->
                    bsSmallLayerTiChartCallback?.apply {
                        onActiveItemChanged(subTiState, nextItem)
                    }
                }

            }
        }
    }

    // Offers the selected indicator plus every indicator whose class is not already active
    private fun filterAvailableStates(activeStates: List<IndicatorStateBase>, selectedTi: IndicatorState2): List<IndicatorState2> {
        // Classes are compared by javaClass, so two states of the same class count as the same
        // indicator.
        val ignoreActive = activeStates.filterNotNull().filter { it.isActive }
        // For example, a pool of A, B, C with A and B active, for the chart showing A, yields A
        // and C.
        return availableStates.filter { t ->
            selectedTi.javaClass == t.javaClass || ignoreActive.find { it.javaClass == t.javaClass } == null
        }
    }

    // Keeps the order of the old list by matching classes; when exactly one class was swapped, the new one takes its place
    private suspend fun rearrangeList(oldList: List<IndicatorStateBase>, newList: List<IndicatorStateBase>): List<IndicatorStateBase> {
        return withContext(Dispatchers.IO) {
            // A size change means an entry was added or removed, so the new list is used in its
            // own order.
            if (oldList.size != newList.size)
                return@withContext newList
            val newItems = LinkedList<IndicatorStateBase>()
            val oldKeepList = async {
                oldList.map { it.javaClass }
            }

            val newKeepList = async {
                newList.map { it.javaClass }
            }
            val oldKeep = oldKeepList.await()
            val newKeep = newKeepList.await()

            // keep holds classes only in the old list and compensate classes only in the new one;
            // old [A, B, C] and new [D, A, B] give keep [C] and compensate [D].
            val keep = oldKeep.filter { oldElement -> !newKeep.contains(oldElement) }
            val compensate = newKeep.filter { newElement -> !oldKeep.contains(newElement) }

            if (oldList.size > 1) {
                (oldList to newList).apply {
                    // The result follows the old order. New entries left unmatched are appended at
                    // the end.
                    first.onEach { oldTiState ->
                        second.firstOrNull {
                            // With that example, old C is matched to new D, so the result is [A,
                            // B, D] and D takes C's slot; otherwise an old entry matches only a
                            // new entry of the same class.
                            if (keep.size == 1 && compensate.size == 1) {
                                (oldTiState.javaClass to it.javaClass).let { pair ->
                                    pair.second == if (pair.first == keep.first()) compensate.first() else pair.first
                                }
                            } else {
                                oldTiState.javaClass == it.javaClass
                            }
                        }?.let {
                            newItems.add(it)
                        }
                    }
                    // Placed entries are checked by identity, so no new entry is added twice.
                    second.filter { n -> newItems.none { it === n } }.forEach { newItems.add(it) }
                }
            } else {
                // With one entry or none, the new list's only item, if any, is used as is.
                newList.firstOrNull()?.apply {
                    newItems.add(this)
                }
            }

            return@withContext newItems
        }
    }

    fun handleOnClickEvent(v: View?) {
        // The chart is found by matching its layer chart's tag with the clicked view's tag; with
        // no match nothing happens.
        val chartViewItem = chartViews.firstOrNull {
            it.getLayerChart().tag == v?.tag
        }

        chartViewItem?.handleOnClickEvent(bsSmallLayerTiChartCallback)
    }

    /**
     * Replaces the pool and refreshes each existing chart's choices against the current active
     * list without rebuilding any views.
     */
    fun setAvailableStates(availableStates: List<IndicatorState2>) {
        this.availableStates.clear()
        this.availableStates.addAll(availableStates)

        val activeStatesCopy = this.activeStates.toList()
        chartViews.forEachIndexed { index: Int, it: BSSmallLayerTiChart ->
            activeStatesCopy?.getOrNull(index)?.let { tiState ->
                it.setAvailableStates(filterAvailableStates(activeStatesCopy, tiState))
            }
        }
    }
}
