/*
 * Turns indicator settings into computed chart data. createCalculator maps each TiState subtype to
 * a calculator, and formatTiData runs it over the time, open, high, low, close and volume lists.
 * calculateTiData copies those lists from a ChartData once and runs every requested state through
 * formatTiData.
 */
package app.chart.tiformat

import chart.data2.ChartData
import chart.indicator2.ChartIndicator
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import indicator.BollingerBandsIndicator
import indicator.EmaIndicator
import indicator.SarIndicator
import indicator.SmaIndicator
import indicator.WmaIndicator
import app.indicator.tidata.DmiTiProvider
import app.indicator.tidata.KdjTiProvider
import app.indicator.tidata.MacdTiProvider
import app.indicator.tidata.ObvTiProvider
import app.indicator.tidata.RocTiProvider
import app.indicator.tidata.RsiTiProvider
import app.indicator.tidata.StcFastTiProvider
import app.indicator.tidata.StcSlowTiProvider
import app.indicator.tidata.VolTiProvider
import app.indicator.tidata.WillPrTiProvider
import tistate.BollingerBandsState
import tistate.DmiState
import tistate.EmaState
import tistate.KdjState
import app.model.MacdState
import tistate.ObvState
import tistate.RocState
import app.model.RsiState
import tistate.SarState
import app.model.SmaState
import tistate.StcFastState
import tistate.StcSlowState
import app.model.TiState
import tistate.VolState
import tistate.WillPrState
import tistate.WmaState

object TiDataFormatter {
    // Picks the calculator that matches the given indicator state.
    fun createCalculator(state: TiState): ChartIndicator<*> {
        // With no else branch, this when compiles only while it covers every TiState subtype, so a
        // new state type needs its own branch here.
        return when (state) {
            is BollingerBandsState -> BollingerBandsIndicator(state)
            is EmaState -> EmaIndicator(state)
            is SmaState -> SmaIndicator(state)
            is WmaState -> WmaIndicator(state)
            is SarState -> SarIndicator(state)
            is DmiState -> DmiTiProvider(state)
            is KdjState -> KdjTiProvider(state)
            is MacdState -> MacdTiProvider(state)
            is ObvState -> ObvTiProvider(state)
            is RocState -> RocTiProvider(state)
            is RsiState -> RsiTiProvider(state)
            is StcFastState -> StcFastTiProvider(state)
            is StcSlowState -> StcSlowTiProvider(state)
            is VolState -> VolTiProvider(state)
            is WillPrState -> WillPrTiProvider(state)
        }
    }

    fun formatTiData(
            timeList: List<Long>,
            openList: List<Double>,
            highList: List<Double>,
            lowList: List<Double>,
            closeList: List<Double>,
            volumeList: List<Long>,
            state: TiState
    ): TiData<*>? {
        // Each call builds a new calculator and passes the six lists in this order; a null from
        // getTiData is returned as is.
        return createCalculator(state)
            .getTiData(timeList, openList, highList, lowList, closeList, volumeList)
    }

    // Computes the data of every state from snapshots of the chart's lists; states without data are left out.
    suspend fun calculateTiData(
            data: ChartData?,
            states: List<TiState>
    ): HashMap<TiState, TiData<*>> {
        return coroutineScope {
            // Missing chart data gives an empty map, not null.
            if (data == null) {
                return@coroutineScope hashMapOf()
            }
            val results = hashMapOf<TiState, TiData<*>>()
            // toList copies each list, so the work runs on a fixed snapshot even if the chart's
            // lists change meanwhile.
            val tDL = data.timeList.toList()
            val oDL = data.openList.toList()
            val hDL = data.highList.toList()
            val lDL = data.lowList.toList()
            val cDL = data.closeList.toList()
            val vDL = data.volumeList.toList()
            // The whole loop runs in one child coroutine and join waits for it, so the HashMap is
            // written from one coroutine only and is complete before being returned.
            launch {
                for (state in states) {
                    // A null result jumps to continue and leaves that state out; an equal state
                    // later in the list overwrites the earlier entry.
                    results[state] = formatTiData(tDL, oDL, hDL, lDL, cDL, vDL, state) ?: continue
                }
            }.join()
            results
        }
    }
}
