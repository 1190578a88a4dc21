package chart.style

/**
 * @param kColor K线的color
 * @param dColor D线的color
 * @param jColor J线的color
 */
data class KdjStyle(
    val kColor: Int,
    val dColor: Int,
    val jColor: Int
) {
    /**
     * Prints with the short prefix "KDJ" rather than the class name.
     */
    override fun toString(): String {
        return "KDJ(kColor=$kColor, dColor=$dColor, jColor=$jColor)"
    }
}
