/*
 * Builds the chart layer view that matches the concrete TiState subtype, hands it the context and
 * assigns the state before returning it as a BaseChartView. Callers receive a view that already
 * holds its state.
 */
package app.highlight

import android.content.Context
import app.model.AdxrState
import app.model.AreaState
import app.model.AuxiliaryTiState
import app.model.CandleState
import app.model.CciState
import app.model.ChartState
import app.model.DiffState
import app.model.DrawerState
import app.model.ExtraTiState
import app.model.FourLineState
import app.model.MaState
import app.model.MacdState
import app.model.RsiState
import app.model.SmaState
import app.model.TiState
import app.model.WillPRState
import chart.view4.AdxrLayerView
import chart.view4.AreaLayerView
import chart.view4.AuxiliaryTiLayerView
import chart.view4.BaseChartView
import chart.view4.CandleLayerView
import chart.view4.CciLayerView
import chart.view4.ChartLayerView
import chart.view4.DiffLayerView
import chart.view4.ExtraTiLayerView
import chart.view4.FourLineLayerView
import chart.view4.MaLayerView
import chart.view4.MacdLayerView
import chart.view4.RsiLayerView
import chart.view4.SmaLayerView
import chart.view4.StatefulDrawerView
import chart.view4.WillPRLayerView

object TiLayerFactory {
    fun createTiLayers(context: Context, state: TiState): BaseChartView<*, *, *, *> {
        // With no else branch this when expression compiles only if every TiState subtype is
        // covered. Kotlin takes the first matching branch, so if one state type extends another,
        // the branch listed earlier wins and the order must be kept.
        return when (state) {
            is FourLineState -> FourLineLayerView(context).apply {
                // The state is assigned inside apply right after construction, so the returned
                // view already has it.
                this.state = state
            }

            is DrawerState -> StatefulDrawerView(context).apply { this.state = state }
            is CandleState -> CandleLayerView(context).apply { this.state = state }
            is AreaState -> AreaLayerView(context).apply { this.state = state }
            is ChartState -> ChartLayerView(context).apply { this.state = state }
            is AdxrState -> AdxrLayerView(context).apply { this.state = state }
            is CciState -> CciLayerView(context).apply { this.state = state }
            is DiffState -> DiffLayerView(context).apply { this.state = state }
            is MaState -> MaLayerView(context).apply { this.state = state }
            is MacdState -> MacdLayerView(context).apply { this.state = state }
            is RsiState -> RsiLayerView(context).apply { this.state = state }
            is ExtraTiState -> ExtraTiLayerView(context).apply { this.state = state }
            is AuxiliaryTiState -> AuxiliaryTiLayerView(context).apply { this.state = state }
            is SmaState -> SmaLayerView(context).apply { this.state = state }
            is WillPRState -> WillPRLayerView(context).apply { this.state = state }
        }
    }
}
