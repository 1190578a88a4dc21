package chart.indicator2

/**
 * ===== EBNF ===================================================================
 * SubChartIndicator = <TI:MACD | TI:KDJ | TI:DMI | TI:STC slow | TI:STC fast |
 *                      TI:ROC | TI:OBV | TI:WILL %R | TI:RSI | TI:VOL  >
 * ==============================================================================
 */
sealed class SubChartIndicator : IndicatorType()
