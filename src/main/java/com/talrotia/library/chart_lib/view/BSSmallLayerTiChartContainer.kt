/*
 * Shows one small indicator chart layer per active state, stacked vertically. setActiveStates
 * reorders the incoming active states against the current ones on a background coroutine. It then
 * stores them and runs refreshLayers on the main thread, which grows or shrinks the layer list to
 * match the count and wires each layer's choices, selection and click callback. Style, adapters
 * and layout config set on the container are pushed to existing layers and applied to layers
 * created later. A version counter discards results from setActiveStates calls that a newer call
 * has overtaken.
 */
package com.talrotia.library.chart_lib.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import h7.AdapterHolder
import h7.ViewUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import l6.ChartAdapter
import o5.ActiveTiState
import o5.TiState
import p6.ChartLayoutConfig
import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger

class BSSmallLayerTiChartContainer @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, style: Int = 0
) : LinearLayout(context, attr, style) {

    /**
     * One params object is shared by every layer created: full width, 50dp high, 1.5dp top margin.
     */
    private val itemLayoutParams = MarginLayoutParams(
        MarginLayoutParams.MATCH_PARENT,
        ViewUtils.toDP(50f, context)
    ).apply {
        topMargin = ViewUtils.toDP(1.5f, context)
    }

    var adapters: AdapterHolder<ChartAdapter>? = null
        set(value) {
            field = value
            // A null holder leaves the existing layers' adapters untouched; only a non-null holder
            // is pushed down.
            this@BSSmallLayerTiChartContainer.layers.forEach { i ->
                value?.let {
                    i.setAdapters(it)
                }
            }
        }
    var chartLayoutConfig: ChartLayoutConfig.Builder? = null
        set(value) {
            // The small layers never show their own axes
            val builder = ChartLayoutConfig.Builder(value)
                .setShowXAxis(false)
                .setShowYAxis(false)
            // The stored field is the modified copy, so reading it back yields the no-axis builder
            // rather than the one passed in.
            field = builder
            this@BSSmallLayerTiChartContainer.layers.forEach { i -> i.chartLayoutConfig = builder }
        }
    private var isLightStyle = false
    var bsSmallLayerTiChartCallback: BSSmallLayerTiChart.Callback? = null
    private val layers: LinkedList<BSSmallLayerTiChart> = LinkedList()
    private val _activeStates: LinkedList<ActiveTiState> = LinkedList()
    /**
     * Bumped on each setActiveStates call; a rearranged result is applied only if no later call
     * has bumped it since.
     */
    private val activeStatesVersion = AtomicInteger(0)
    /**
     * The full set of indicators on offer; computeAvailableStates trims it for each layer.
     */
    private val availableStates: ArrayList<TiState> = ArrayList()
    /**
     * Exposes the live backing list, which is replaced wholesale each time a setActiveStates
     * result is applied.
     */
    val activeStates: List<ActiveTiState>
        get() = _activeStates

    init {
        orientation = VERTICAL
    }

    fun setStyle(isLightStyle: Boolean) {
        this.isLightStyle = isLightStyle
        layers.forEach { i -> i.setStyle(isLightStyle) }
    }

    private fun refreshLayers() {
        val activeStates = _activeStates.toList()

        // Views are rebuilt only when the count changes; existing charts are reused, new ones are
        // appended and surplus ones are dropped from the end.
        if (activeStates.size != layers.size) {
            removeAllViews()
            when {
                // Add more layers
                activeStates.size > layers.size -> {
                    while (activeStates.size > layers.size) {
                        layers.add(
                            BSSmallLayerTiChart(context).apply {
                                this@apply.layoutParams = itemLayoutParams
                                this@apply.setStyle(this@BSSmallLayerTiChartContainer.isLightStyle)
                                this@BSSmallLayerTiChartContainer.chartLayoutConfig?.let {
                                    this@apply.chartLayoutConfig = it
                                }
                                this@BSSmallLayerTiChartContainer.adapters?.let {
                                    this@apply.setAdapters(
                                        it
                                    )
                                }
                            }
                        )
                    }
                }
                // Remove some layers
                activeStates.size < layers.size -> {
                    while (activeStates.size < layers.size) {
                        layers.removeLast()
                    }
                }
            }
            layers.forEach { addView(it) }
        }
        // Runs on every refresh, even when the count is unchanged. Layer i shows activeStates[i],
        // and its click listener captures that state as of this refresh.
        layers.forEachIndexed { index, chart ->
            activeStates.getOrNull(index)?.let { activeState ->
                chart.availableStates = computeAvailableStates(activeStates, activeState)
                adapters?.let { chart.setAdapters(it) }
                chart.selectedStates = listOf(activeState)
                chart.tiItemClickedListener = {
                    bsSmallLayerTiChartCallback?.onActiveItemChanged(activeState, it)
                }
            }
        }
    }

    // A layer may pick its own indicator or any indicator not already shown by another active layer
    private fun computeAvailableStates(
        activeStates: List<ActiveTiState>,
        activeState: TiState
    ): List<TiState> {
        // Example: available [A, B, C] and active [A, B]. The layer showing A gets [A, C], since B
        // is taken by the other layer. States are compared by runtime class, so two states of one
        // class count as the same indicator.
        val activeStateQ1 = activeStates
            .filter { it.isActive() }
        return availableStates
            .filter { i1 ->
                i1::class.java == activeState::class.java ||
                        activeStateQ1.none { i2 ->
                            i2::class.java == i1::class.java
                        }
            }
    }

    // Orders the new states like the old ones; when exactly one indicator type was swapped,
    // the new one takes the place of the removed one
    private suspend fun rearrangeList(
        input: List<ActiveTiState>,
        output: List<ActiveTiState>
    ) = withContext(Dispatchers.IO) {
        // When the counts differ, no reordering is attempted and the new order is kept.
        if (input.size != output.size)
            return@withContext output

        val result = LinkedList<ActiveTiState>()
        val inputClass = async { input.map { it::class.java } }
        val outputClass = async { output.map { it::class.java } }
        val inputClass2 = inputClass.await()
        val outputClass2 = outputClass.await()

        // Classes present only in the old list and only in the new list; a single swap is detected
        // when each holds exactly one class.
        val removed = inputClass2.filter { !outputClass2.contains(it) }
        val added = outputClass2.filter { !inputClass2.contains(it) }

        // With zero or one entry there is nothing to order, so only the first new state is taken.
        if (input.size <= 1) {
            output.firstOrNull()?.let {
                result.add(it)
            }
        } else
            input.forEach { i1 ->
                output
                    .firstOrNull {
                        when {
                            // Example: old classes [A, B, C] and new [C, D, A] give removed [B]
                            // and added [D]. A matches A, B is looked up as D, and C matches C,
                            // giving [A, D, C].
                            removed.size == 1 && added.size == 1 -> {
                                val q = Pair(i1::class.java, it::class.java)
                                removed.first().let { it1 ->
                                    added.first().let { it2 ->
                                        q.second ==
                                                when (q.first) {
                                                    it1 -> it2
                                                    else -> q.first
                                                }
                                    }
                                }
                            }

                            else -> i1::class.java == it::class.java
                        }
                    }
                    ?.let { result.add(it) }
            }
        // New entries left unmatched are appended at the end.
        output.filter { o -> result.none { it === o } }.forEach { result.add(it) }
        result
    }

    fun handleOnClickEvent(view: View?){
        // The layer is found by comparing its chart's tag with the view's tag; a null view is
        // compared as a null tag.
        layers.firstOrNull { i1 -> i1.layerChart.tag == view?.tag }
            ?.handleOnClickEvent(bsSmallLayerTiChartCallback)
    }

    public fun setActiveStates(value: List<ActiveTiState>) {
        // The current states are copied on the calling thread before the background work starts.
        val oldValue = LinkedList<ActiveTiState>().also {
            it.addAll(_activeStates.toList())
        }
        val version = activeStatesVersion.incrementAndGet()
        CoroutineScope(Dispatchers.IO).launch {
            // Inactive states are dropped here, so only active ones ever become layers.
            val rearrange = async { rearrangeList(oldValue, value.filter { it.isActive() }) }
            val rearranged = rearrange.await()

            withContext(Dispatchers.Main) {
                // Results of an older call that finish late are ignored.
                if (version == activeStatesVersion.get()) {
                    _activeStates.clear()
                    _activeStates.addAll(rearranged)
                    refreshLayers()
                }
            }
        }
    }

    fun setAvailableStates(availableStates: List<TiState>) {
        this.availableStates.clear()
        this.availableStates.addAll(availableStates)

        val activeStates = _activeStates.toList()
        // Updates each layer's choices without rebuilding views; layers with no matching active
        // state are left as they are.
        layers.forEachIndexed { index, chart ->
            activeStates.getOrNull(index)?.let { activeState ->
                chart.availableStates = computeAvailableStates(activeStates, activeState)
            }
        }
    }

}
