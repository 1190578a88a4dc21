/*
 * Maps each indicator state object to the indicator type singleton that draws it, so code holding
 * only a state can find its chart indicator. The when is an expression with no else branch, so it
 * compiles only while it covers every subtype of IndicatorState2, and a new state subtype forces a
 * new branch here.
 */
package app.chart.statemapper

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
import app.indicator.state.WillPrState
import app.indicator.state.WmaState
import chart.indicator2.BollingerBandsIndicator
import chart.indicator2.DmiIndicator
import chart.indicator2.EmaIndicator
import chart.indicator2.IndicatorType
import chart.indicator2.KdjIndicator
import chart.indicator2.MacdIndicator
import chart.indicator2.ObvIndicator
import chart.indicator2.RocIndicator
import chart.indicator2.RsiIndicator
import chart.indicator2.SarIndicator
import chart.indicator2.SmaIndicator
import chart.indicator2.StcFastIndicator
import chart.indicator2.StcSlowIndicator
import chart.indicator2.VolIndicator
import chart.indicator2.WillRIndicator
import chart.indicator2.WmaIndicator

object StateMapper {
    /**
     * JvmStatic lets Java callers use this extension as a static method on StateMapper, passing
     * the state as its first argument.
     */
    @JvmStatic
    fun IndicatorState2.mapState(): IndicatorType = when(this) {
        is BBState -> BollingerBandsIndicator
        is EMAState -> EmaIndicator
        is SmaState -> SmaIndicator
        is WmaState -> WmaIndicator
        is SarState -> SarIndicator
        is DMIState -> DmiIndicator
        is KDJState -> KdjIndicator
        is MACDState -> MacdIndicator
        is ObvState -> ObvIndicator
        is RocState -> RocIndicator
        is RsiState -> RsiIndicator
        is StcFastState -> StcFastIndicator
        is StcSlowState -> StcSlowIndicator
        is VolState -> VolIndicator
        is WillPrState -> WillRIndicator
    }
}
