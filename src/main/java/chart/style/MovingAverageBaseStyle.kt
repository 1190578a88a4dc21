package chart.style

/**
 * Sealed: subclasses such as EmaStyle must live in this package and module.
 */
sealed class MovingAverageBaseStyle(
    private val movingAverageLineColor1: Int,
    private val movingAverageLineColor2: Int,
    private val movingAverageLineColor3: Int,
    private val movingAverageLineColor4: Int
)
