/*
 * Base for drawers of up to four indicator lines, whose value range covers only the lines the
 * state marks as shown.
 */
package chart

import android.content.Context
import android.graphics.Paint
import chart.key.LineKey
import app.chart.tiformat.FourLineTiData
import app.chart.label.AxisMapper
import app.chart.label.ValueRange
import app.chart.label.PaintFactory
import app.chart.label.RangeCalculator
import app.model.FourLineTiState

abstract class LineIndicatorDrawer<STATE : FourLineTiState, KEY : LineKey, DATA : FourLineTiData<KEY>>(context: Context, state: STATE) : BaseTiDrawer<STATE, KEY, DATA>(context, state) {
    /**
     * Stroke paint from the default builder, created once for each drawer.
     */
    val linePaint: Paint = PaintFactory.StrokePaintBuilder.defaultBuilder.build(
        context
    )

    override fun config(xMapper: AxisMapper): ValueRange {
        // Hidden lines are dropped before calculateTiDataRange, so the range ignores them. With
        // all four lines hidden, an empty list is passed.
        return RangeCalculator.calculateTiDataRange(
            xMapper,
            listOfNotNull(
                if (state.isShowLine1) drawerData.line1 else null,
                if (state.isShowLine2) drawerData.line2 else null,
                if (state.isShowLine3) drawerData.line3 else null,
                if (state.isShowLine4) drawerData.line4 else null
            )
        )
    }

}
