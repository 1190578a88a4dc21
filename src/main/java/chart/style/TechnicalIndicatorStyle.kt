package chart.style

/**
 * The main-chart overlay styles (SMA, EMA, ...) and the sub-chart indicator styles.
 */
data class TechnicalIndicatorStyle(
    val mainChartTiStyle: MainChartTiStyle,
    val subChartTiStyle: SubChartStyle,
    val infoBoxBackgroundColor: Int? = null,
)
