/*
 * Four EMA line colors that override the MovingAverageStyle properties, so an EmaStyle can be used
 * wherever a MovingAverageStyle is expected.
 */
package chart.style

data class EmaStyle(
    override val movingAverageLineColor1: Int,
    override val movingAverageLineColor2: Int,
    override val movingAverageLineColor3: Int,
    override val movingAverageLineColor4: Int
) : MovingAverageStyle(movingAverageLineColor1,
    movingAverageLineColor2,
    movingAverageLineColor3,
    movingAverageLineColor4)
