package chart.style

/**
 * The four WMA line colours, in line order.
 */
data class WmaStyle(
    override val movingAverageLineColor1: Int,
    override val movingAverageLineColor2: Int,
    override val movingAverageLineColor3: Int,
    override val movingAverageLineColor4: Int
) : MovingAverageStyle(movingAverageLineColor1,
    movingAverageLineColor2,
    movingAverageLineColor3,
    movingAverageLineColor4)
