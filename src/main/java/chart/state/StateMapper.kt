/*
 * Converts a technical-indicator state object into the IndicatorType singleton that handles it.
 * The when has no else branch, so it compiles only because TiState's subtypes form a closed set.
 * Adding a new subtype therefore forces a new branch here.
 */
package chart.state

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
import app.model.StochasticFastState
import app.model.StochasticSlowState
import app.model.TiState
import app.model.WillPRState
import chart.indicator.BollingerBandsIndicator
import chart.indicator.DmiIndicator
import chart.indicator.EmaIndicator
import chart.indicator.IndicatorType
import chart.indicator.KdjIndicator
import chart.indicator.MacdIndicator
import chart.indicator.ObvIndicator
import chart.indicator.RocIndicator
import chart.indicator.RsiIndicator
import chart.indicator.SarIndicator
import chart.indicator.SmaIndicator
import chart.indicator.StochasticFastIndicator
import chart.indicator.StochasticSlowIndicator
import chart.indicator.VolumeIndicator
import chart.indicator.WilliamsRIndicator
import chart.indicator.WmaIndicator

object StateMapper {
    @JvmStatic
    fun TiState.mapState(): IndicatorType = when (this) {
        is AreaState -> BollingerBandsIndicator
        is CandleState -> EmaIndicator
        is FourLineState -> SmaIndicator
        is SmaState2 -> WmaIndicator
        is ChartState -> SarIndicator
        is AdxrState -> DmiIndicator
        is CciState -> KdjIndicator
        is DiffState -> MacdIndicator
        is MaState -> ObvIndicator
        is MacdState -> RocIndicator
        is RsiState -> RsiIndicator
        is StochasticFastState -> StochasticFastIndicator
        is StochasticSlowState -> StochasticSlowIndicator
        is SmaState -> VolumeIndicator
        is WillPRState -> WilliamsRIndicator
    }

}
