/*
 * Pairs a TimeSection with a highlight color and an optional LineColorPair, with equality and
 * hashing over all three. toString prints the section, then the color and pair in parentheses.
 */
package chart.layout

class HighlightedSection @JvmOverloads constructor(
    val section: TimeSection,
    val highlightColor: Int,
    val lineColorPair: LineColorPair? = null
){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HighlightedSection) return false
        if (section != other.section) return false
        if (highlightColor != other.highlightColor) return false
        return lineColorPair == other.lineColorPair
    }

    override fun hashCode(): Int {
        var result = section.hashCode()
        result = 31 * result + highlightColor
        // A null pair contributes 0 to the hash.
        result = 31 * result + (lineColorPair?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "$section($highlightColor|$lineColorPair)"
}
