package chart.style

/**
 * @param line1Color 第一根线的color
 * @param line2Color 第二根线的color
 * @param aboveDiffColor DIFF > 1时的color
 * @param belowDiffColor DIFF < 1时的color
 * @param diffTextColor DIFF线的color
 */
data class MacdStyle(
    val line1Color: Int,
    val line2Color: Int,
    val aboveDiffColor: Int,
    val belowDiffColor: Int,
    val diffTextColor: Int
) {
    /**
     * Prints under "MACD" instead of the class name; a property added to the constructor must also
     * be added here.
     */
    override fun toString(): String {
        return "MACD(line1Color=$line1Color, line2Color=$line2Color, aboveDiffColor=$aboveDiffColor, belowDiffColor=$belowDiffColor, diffTextColor=$diffTextColor)"
    }
}
