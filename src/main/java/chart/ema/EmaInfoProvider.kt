package chart.ema

import app.indicator.state.EMAState

import android.content.Context
import app.chart.option.Decoration
import app.chart.option.Decoration.DecorationFill
import app.chart.option.Decoration.DecorationGlow
import app.chart.option.Decoration.DecorationOutline
import app.chart.option.Decoration.DecorationShadow
import app.indicator.data.EmaTiData
import chart.FormattedIndicatorDrawer
import chart.TiDataWrapper
import chart.TiInfoDrawer.InternalInfo
import chart.data2.TiLine
import java.util.LinkedList

class EmaInfoProvider(context: Context, state: EMAState) :
    FormattedIndicatorDrawer<EMAState, Decoration, EmaTiData>(context, state) {
    
    private val drawerDataWrapper = TiDataWrapper<Decoration, EmaTiData>(EmaTiData())
    
    /**
     * Unlike EmaDrawer, drawerData here is the wrapper itself, not its data.
     */
    override val drawerData get() = drawerDataWrapper
    
    override fun createSingleLineInfo(line: TiLine): String {
        // Gives an empty string when the value is empty, the key is not a Decoration, the line is
        // hidden or the period string is empty. For example, key DecorationOutline with
        // isShowLine2 true, timePeriod2 26 and value 1.23 gives "26-EMA: 1.23".
        return getValue(line, dataIndex).takeIf { it.isNotEmpty() }?.let { value ->
            (line.lineKey as? Decoration)?.let {
                when (it) {
                    DecorationShadow -> state.takeIf(EMAState::isShowLine1)?.timePeriod1?.toString()
                    DecorationOutline -> state.takeIf(EMAState::isShowLine2)?.timePeriod2?.toString()
                    DecorationFill -> state.takeIf(EMAState::isShowLine3)?.timePeriod3?.toString()
                    DecorationGlow -> state.takeIf(EMAState::isShowLine4)?.timePeriod4?.toString()
                    else -> null
                }
            }?.takeIf(String::isNotEmpty)?.let { timePeriod -> 
                "$timePeriod-EMA: $value" 
            }
        } ?: ""
    }
    
    override fun getLineColor(key: Decoration): Int? {
        // This is null when the EMA style, or anything on the way to it, is missing.
        return chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.ema?.let {
            when (key) {
                DecorationShadow -> it.movingAverageLineColor1
                DecorationOutline -> it.movingAverageLineColor2
                DecorationFill -> it.movingAverageLineColor3
                DecorationGlow -> it.movingAverageLineColor4
            }
        }
    }
    
    override fun getLineInfoList(data: EmaTiData): LinkedList<InternalInfo<Decoration>> {
        // Null results from createInternalInfo are dropped, so the list can hold fewer than four
        // entries, still in line order.
        return LinkedList(listOfNotNull(
            createInternalInfo(DecorationShadow, data.line1),
            createInternalInfo(DecorationOutline, data.line2),
            createInternalInfo(DecorationFill, data.line3),
            createInternalInfo(DecorationGlow, data.line4)
        ))
    }
    
    companion object
}
