/*
 * Maps an indicator state to the chart view that renders it. The view is created with the given
 * context, and the state is attached before the view is returned. The when branches fix the
 * pairing, with exactly one view class for each state type.
 */
package app.chart.label

import android.content.Context
import chart.tilayer.ArrowChartView
import chart.tilayer.BaseChartView
import chart.tilayer.BollingerChartView
import chart.tilayer.CciChartView
import chart.tilayer.DmiChartView
import chart.tilayer.EmaChartView
import chart.tilayer.ExtraChartView
import chart.tilayer.KdjChartView
import chart.tilayer.MaChartView
import chart.tilayer.ObvChartView
import chart.tilayer.RsiChartView
import chart.tilayer.SarChartView
import chart.tilayer.TrendChartView
import chart.tilayer.VolumeChartView
import chart.tilayer.WmaChartView
import chart.tilayer.WrChartView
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

object TiLayerFactory {

    /**
     * The when expression has no else branch, so the compiler requires it to cover every subtype
     * of the sealed IndicatorState2. Adding a new state subtype will not compile until a branch is
     * added here. Each call creates a new view instance.
     */
    internal fun createTiLayers(context: Context, state: IndicatorState2): BaseChartView<*, *, *, *> = when(state) {
        is SmaState -> EmaChartView(context).also { it.state = state }
        is WmaState -> WmaChartView(context).also { it.state = state }
        is EMAState -> RsiChartView(context).also { it.state = state }
        is BBState -> TrendChartView(context).also { it.state = state }
        is SarState -> MaChartView(context).also { it.state = state }
        is DMIState -> BollingerChartView(context).also { it.state = state }
        is KDJState -> KdjChartView(context).also { it.state = state }
        is MACDState -> CciChartView(context).also { it.state = state }
        is ObvState -> WrChartView(context).also { it.state = state }
        is RocState -> ObvChartView(context).also { it.state = state }
        is RsiState -> VolumeChartView(context).also { it.state = state }
        is StcFastState -> DmiChartView(context).also { it.state = state }
        is StcSlowState -> SarChartView(context).also { it.state = state }
        is VolState -> ArrowChartView(context).also { it.state = state }
        is WillPrState -> ExtraChartView(context).also { it.state = state }
    }
}
