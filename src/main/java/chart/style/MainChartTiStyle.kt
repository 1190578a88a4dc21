package chart.style

/**
 * @param bb BB
 * @param ema ema
 * @param sar sar
 * @param sma sma
 * @param wma wma
 */
data class MainChartTiStyle(
    val bb: BollingerBandsStyle,
    val ema: EmaStyle,
    val sar: SarStyle,
    val sma: SmaStyle,
    val wma: WmaStyle,
) {
    /**
     * Each nested style prints through its own toString, e.g. bb=BollingerBandsStyle(...).
     */
    override fun toString(): String {
        return "MainChartTiStyle(bb=$bb, ema=$ema, sar=$sar, sma=$sma, wma=$wma)"
    }
}
