package chart.style

/**
 * Colours of the indicators drawn in the sub chart, one style per indicator.
 */
data class SubChartStyle(
    val dmi: DmiStyle,
    val kdj: KdjStyle,
    val macd: MacdStyle,
    val obv: ObvStyle,
    val roc: RocStyle,
    val rsi: RsiStyle,
    val stc: StcStyle,
    val vol: VolStyle,
    val willPR: WillPRStyle,
)
