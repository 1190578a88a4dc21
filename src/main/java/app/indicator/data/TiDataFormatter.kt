/*
 * Computes technical indicator results for a list of indicator states from one chart's price and
 * volume series. calculateTiData reads the time, open, high, low, close and volume lists once,
 * then for each state computeTiData asks createTiCalculator for the provider matching the state's
 * subtype and runs it on those lists. Non-null results are gathered into a map keyed by state and
 * returned when the loop has finished.
 */
package app.indicator.data

import app.indicator.state.BBState
import app.indicator.state.IndicatorState2
import app.indicator.state.DMIState
import app.indicator.state.EMAState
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
import chart.data2.ChartData
import chart.indicator.TiDataSource
import chart.indicator.calc.BollingerIndicatorProvider
import chart.indicator.calc.EmaIndicatorProvider
import chart.indicator.calc.SarIndicatorProvider
import chart.indicator.calc.SmaIndicatorProvider
import chart.indicator.calc.WmaIndicatorProvider
import chart.indicator.ti.DmiTiProvider
import chart.indicator.ti.KdjTiProvider
import chart.indicator.ti.MacdTiProvider
import chart.indicator.ti.ObvTiProvider
import chart.indicator.ti.RocTiProvider
import chart.indicator.ti.RsiTiProvider
import chart.indicator.ti.StochasticFastTiProvider
import chart.indicator.ti.StochasticSlowTiProvider
import chart.indicator.ti.VolumeTiProvider
import chart.indicator.ti.WilliamsRTiProvider
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

object TiDataFormatter {

    /**
     * Picks the provider by the state's runtime subtype and passes the state itself to the
     * provider's constructor.
     */
    private fun createTiCalculator(state: IndicatorState2): TiDataSource<*> {
        // With no else branch, a new IndicatorState2 subtype without a case here fails to compile.
        return when (state) {
            is BBState -> BollingerIndicatorProvider(state)
            is EMAState -> EmaIndicatorProvider(state)
            is SmaState -> SmaIndicatorProvider(state)
            is WmaState -> WmaIndicatorProvider(state)
            is SarState -> SarIndicatorProvider(state)
            is DMIState -> DmiTiProvider(state)
            is KDJState -> KdjTiProvider(state)
            is MACDState -> MacdTiProvider(state)
            is ObvState -> ObvTiProvider(state)
            is RocState -> RocTiProvider(state)
            is RsiState -> RsiTiProvider(state)
            is StcFastState -> StochasticFastTiProvider(state)
            is StcSlowState -> StochasticSlowTiProvider(state)
            is VolState -> VolumeTiProvider(state)
            is WillPrState -> WilliamsRTiProvider(state)
        }
    }

    /**
     * A new provider is built per call, and its result is returned unchanged, so it may be null.
     */
    private fun computeTiData(
        timeList: List<Long>,
        openList: List<Double>,
        highList: List<Double>,
        lowList: List<Double>,
        closeList: List<Double>,
        volumeList: List<Long>,
        state: IndicatorState2
    ): LineMapTiData<*>? {
        return createTiCalculator(state).getTiData(
            timeList,
            openList,
            highList,
            lowList,
            closeList,
            volumeList
        )
    }

    /**
     * Calculate TI data for all indicator states from chart data
     * Returns a HashMap of indicator states to their computed TI data
     */
    suspend fun calculateTiData(
        data: ChartData?,
        states: List<IndicatorState2>
    ): HashMap<IndicatorState2, LineMapTiData<*>> {
        // coroutineScope suspends until every child launched inside it completes, so the map is
        // only returned once the loop is done.
        return coroutineScope {
            if (data == null) {
                // With no chart data, no provider is created and an empty map is returned.
                return@coroutineScope hashMapOf()
            }

            val map = hashMapOf<IndicatorState2, LineMapTiData<*>>()
            // Each series is fetched once here and shared by every provider instead of being read
            // again per state.
            val timeList = data.getTimeList()
            val openList = data.getOpenList()
            val highList = data.getHighList()
            val lowList = data.getLowList()
            val closeList = data.getCloseList()
            val volumeList = data.getVolumeList()

            // One child coroutine handles all states in sequence, so only one coroutine ever
            // writes to the HashMap, which is not thread-safe.
            val indicatorJob = launch {
                states.forEach {
                    val tiData = computeTiData(
                        timeList,
                        openList,
                        highList,
                        lowList,
                        closeList,
                        volumeList,
                        it
                    )

                    // States whose provider returns null get no entry at all; if two states are
                    // equal, the later result replaces the earlier one.
                    if (tiData != null) {
                        map[it] = tiData
                    }
                }
            }
            // Waits for the loop before map becomes the scope's result.
            indicatorJob.join()
            map
        }
    }
}
