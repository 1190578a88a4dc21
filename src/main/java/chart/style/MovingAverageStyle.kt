package chart.style

/**
 * Sealed: subclasses such as EmaStyle must live in this package and module.
 */
sealed class MovingAverageStyle(
    open val movingAverageLineColor1: Int,
    open val movingAverageLineColor2: Int,
    open val movingAverageLineColor3: Int,
    open val movingAverageLineColor4: Int
)
