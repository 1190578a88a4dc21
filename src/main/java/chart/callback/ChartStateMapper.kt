package chart.callback

import app.indicator.data.BBTiData
import app.indicator.data.DmiTiData
import app.indicator.data.EmaTiData
import app.indicator.data.KdjTiData
import app.indicator.data.LineMapTiData
import app.indicator.data.MacdTiData
import app.indicator.data.ObvTiData
import app.indicator.data.RocTiData
import app.indicator.data.RSITiData
import app.indicator.data.SARTiData
import app.indicator.data.SMATiData
import app.indicator.data.STCFastTiData
import app.indicator.data.STCSlowTiData
import app.indicator.data.VOLTiData
import app.indicator.data.WILLPRTiData
import app.indicator.data.WMATiData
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
import callback.ChartInfoListener

object ChartStateMapper {
    /**
     * JvmStatic lets Java callers use toDataState directly, without going through INSTANCE.
     */
    @JvmStatic
    fun toDataState(hashes: ChartInfoListener, state: IndicatorState2): LineMapTiData<*> {
        // This when has no else branch, so IndicatorState2 must be sealed for it to compile. Adding
        // a new state subtype breaks the build until a mapping is added here. Each call returns a
        // freshly created data object, so results are never shared between calls.
        return when (state) {
            is SmaState -> SMATiData()
            is WmaState -> WMATiData()
            is EMAState -> EmaTiData()
            is BBState -> BBTiData()
            is SarState -> SARTiData()
            is VolState -> VOLTiData()
            is ObvState -> ObvTiData()
            is DMIState -> DmiTiData()
            is WillPrState -> WILLPRTiData()
            is RsiState -> RSITiData()
            is RocState -> RocTiData()
            is MACDState -> MacdTiData()
            is StcFastState -> STCFastTiData()
            is StcSlowState -> STCSlowTiData()
            is KDJState -> KdjTiData()
        }
    }
}
