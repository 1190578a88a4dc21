/*
 * Base for indicators drawn with up to four lines that share one linePaint. config builds the
 * value range only from lines whose isShowLine flag is set in state, so hidden lines do not widen
 * the range. Null lines are also left out of the list passed to RangeCalculator.
 */
package chart.base

import android.content.Context
import android.graphics.Paint
import app.indicator.state.MultiLineState
import app.indicator.data.QuadLineTiData
import app.chart.label.AxisMapper
import app.chart.label.PaintFactory
import app.chart.label.RangeCalculator
import app.chart.label.ValueRange
import chart.key.LineKey

/**
 * Indicator with up to 4 lines
 */
abstract class LinesDrawer<STATE : MultiLineState, KEY : LineKey, DATA : QuadLineTiData<KEY>>(
        context: Context,
        state: STATE
) : AbstractIndicatorDrawer<STATE, KEY, DATA>(context, state) {

    protected val linePaint: Paint = PaintFactory.PaintBuilder.build(context)

    /**
     * With all four flags off, calculateTiDataRange receives an empty list.
     */
    override fun config(xMapper: AxisMapper): ValueRange =
            RangeCalculator.calculateTiDataRange(
                    xMapper,
                    listOfNotNull(
                            if (state.isShowLine1) drawerData.line1 else null,
                            if (state.isShowLine2) drawerData.line2 else null,
                            if (state.isShowLine3) drawerData.line3 else null,
                            if (state.isShowLine4) drawerData.line4 else null
                    )
            )
}
