/*
 * Two colors for Bollinger band lines: the outer bands and the middle line.
 */
package chart.style

data class BollingerBandsStyle(
    val bollingerBandsUpperLowerBandsColor: Int,
    val bollingerBandsMiddleLineColor: Int
)
