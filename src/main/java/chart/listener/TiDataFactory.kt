/*
 * Picks the default TiData object for a given TiState. Implementers inherit the method as written,
 * and each call builds a new instance, so callers never share one.
 */
package chart.listener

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
import app.model.AdxrState
import app.model.AreaState
import app.model.ChartState
import app.model.CandleState
import app.model.CciState
import app.model.DiffState
import app.model.FourLineState
import app.model.MaState
import app.model.MacdState
import app.model.RsiState
import app.model.SmaState
import app.model.SmaState2
import app.model.StochasticFastState
import app.model.StochasticSlowState
import app.model.TiState
import app.model.WillPRState

interface TiDataFactory {
    /**
     * Branches are tested top to bottom, so a state that matches several types gets the first
     * match. With no else branch, the compiler requires the cases to cover every TiState subtype,
     * so a new subtype needs a branch here. The cast to the caller's T is unchecked: if T does not
     * match, the ClassCastException is thrown where the caller uses the result.
     */
    fun <T : LineMap<*>> getDefaultTiDataNew(state: TiState) = when (state) {
        is FourLineState -> SMATiData()
        is SmaState2 -> WmaTiData()
        is CandleState -> EMATiData()
        is AreaState -> BBTiData()
        is ChartState -> SARTiData()
        is SmaState -> VolTiData()
        is MaState -> OBVTiData()
        is AdxrState -> DMITiData()
        is WillPRState -> WillPrTiData()
        is RsiState -> RSITiData()
        is MacdState -> ROCTiData()
        is DiffState -> MACDTiData()
        is StochasticFastState -> STCFastTiData()
        is StochasticSlowState -> STCSlowTiData()
        is CciState -> KDJTiData()
    } as T
}
