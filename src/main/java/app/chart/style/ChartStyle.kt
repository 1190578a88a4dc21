/*
 * Holds a chart's style as a key plus five optional sections, and its equality, hashing and text
 * output cover all six. The nested builder starts from a key and, optionally, an existing style.
 * Callers then replace sections through chained calls, and each build produces a new instance.
 */
package app.chart.style

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import chart.style.BaseStyle
import chart.style.CrossValueStyle
import chart.style.FutureChartStyle
import chart.style.MainChartStyle
import chart.style.MainChartTiStyle
import chart.style.SubChartStyle
import chart.style.TechnicalIndicatorStyle

class ChartStyle(
    @Expose @SerializedName("key") private val key: String,
    val baseStyle: BaseStyle?,
    val mainChartStyle: MainChartStyle?,
    val crossValueStyle: CrossValueStyle?,
    val futureChartStyle: FutureChartStyle?,
    val technicalIndicatorStyle: TechnicalIndicatorStyle?,
) {

    override fun toString(): String {
        return "ChartStyle(key=$key, baseStyle=$baseStyle, mainChartStyle=$mainChartStyle, crossValueStyle=$crossValueStyle, futureChartStyle=$futureChartStyle, technicalIndicatorStyle=$technicalIndicatorStyle)"
    }

    /**
     * Compares the key and every section with !=, so sections are matched by their own equals, and
     * two nulls count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChartStyle) return false

        if (key != other.key) return false
        if (baseStyle != other.baseStyle) return false
        if (mainChartStyle != other.mainChartStyle) return false
        if (crossValueStyle != other.crossValueStyle) return false
        if (futureChartStyle != other.futureChartStyle) return false
        if (technicalIndicatorStyle != other.technicalIndicatorStyle) return false

        return true
    }

    override fun hashCode(): Int {
        // Null sections add 0, which keeps the hash consistent with equals. A style with only a
        // key hashes to key.hashCode() times 31 to the fifth power, wrapping on Int overflow.
        var result = key.hashCode()
        result = 31 * result + (baseStyle?.hashCode() ?: 0)
        result = 31 * result + (mainChartStyle?.hashCode() ?: 0)
        result = 31 * result + (crossValueStyle?.hashCode() ?: 0)
        result = 31 * result + (futureChartStyle?.hashCode() ?: 0)
        result = 31 * result + (technicalIndicatorStyle?.hashCode() ?: 0)
        return result
    }

    class Builder(
        private val key: String,
        originalStyle: ChartStyle? = null,
    ) {

        private var baseStyle: BaseStyle? = null
        private var mainChartStyle: MainChartStyle? = null
        private var crossValueStyle: CrossValueStyle? = null
        private var futureChartStyle: FutureChartStyle? = null
        private var technicalIndicatorStyle: TechnicalIndicatorStyle? = null

        /**
         * Given an originalStyle, the fields assigned below start from its values; without one
         * they start null. Setter calls made later override either way.
         */
        init {
            if (originalStyle != null) {
                baseStyle = originalStyle.baseStyle
                mainChartStyle = originalStyle.mainChartStyle
                futureChartStyle = originalStyle.futureChartStyle
                technicalIndicatorStyle = originalStyle.technicalIndicatorStyle
            }
        }

        fun baseStyle(style: BaseStyle) = apply {
            baseStyle = style
        }

        fun mainChartStyle(style: MainChartStyle) = apply {
            mainChartStyle = style
        }

        fun crossValueStyle(style: CrossValueStyle) = apply {
            crossValueStyle = style
        }

        fun futureChartStyle(style: FutureChartStyle) = apply {
            futureChartStyle = style
        }

        /**
         * Wraps the two parts in a new TechnicalIndicatorStyle, replacing any value seeded from
         * originalStyle.
         */
        fun technicalIndicatorStyle(
            mainChartTiStyle: MainChartTiStyle,
            subChartTiStyle: SubChartStyle
        ) = apply {
            technicalIndicatorStyle = TechnicalIndicatorStyle(mainChartTiStyle, subChartTiStyle)
        }

        /**
         * Each call creates a new ChartStyle from the current fields, so the builder can be
         * changed and built again.
         */
        fun build() = ChartStyle(
            key = key,
            baseStyle = baseStyle,
            mainChartStyle = mainChartStyle,
            crossValueStyle = crossValueStyle,
            futureChartStyle = futureChartStyle,
            technicalIndicatorStyle = technicalIndicatorStyle,
        )
    }

    companion object
}
