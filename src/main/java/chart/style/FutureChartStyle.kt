/*
 * Holds four colors as private properties, so code outside the class cannot read them directly.
 */
package chart.style

data class FutureChartStyle(
    private val futureColor: Int,
    private val indexColor: Int,
    private val zeroLineColor: Int,
    private val labelColor: Int,
)
