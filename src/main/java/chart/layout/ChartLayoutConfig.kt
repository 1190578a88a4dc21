/*
 * Holds the chart's layout switches and proportions as an immutable value made through the nested
 * Builder. The Builder starts from defaults, and each setter changes one field and returns the
 * same builder for chaining. The copy constructor clones another builder, and build turns the
 * builder's state into a config. heightPercent, defaultDisplayBarSize, the two grid-line flags,
 * the info-inside flag, the watermark flag and futureLabelSize have no setter. Built configs
 * therefore carry their defaults: 0.95, 50, true, true, true, true and 16.
 */
package chart.layout

/**
 * Every constructor property, including the private axisHeightOffset and futureLabelSize, takes
 * part in the generated equals, hashCode and toString.
 */
data class ChartLayoutConfig(
    val isUseLeftYAxis: Boolean,
    val isUseRightTextAlign: Boolean,
    val isUseTransparentAxis: Boolean,
    val widthPercent: Float,
    val heightPercent: Float,
    val defaultDisplayBarSize: Int,
    val infoWidthOffset: Float,
    private val axisHeightOffset: Float,
    val isShowVerticalGridLine: Boolean,
    val isShowHorizontalGridLine: Boolean,
    val isShowXAxis: Boolean,
    val isShowYAxis: Boolean,
    val isShowOnlyMinMaxValueOnYAxis: Boolean,
    val isShowTiInfoOnlyWhenTouched: Boolean,
    val isShowTiInfoInsideChart: Boolean,
    val isShowWatermark: Boolean,
    private val futureLabelSize: Float,
){
    /**
     * Starts from the defaults below. A widthPercent of 0.88 leaves 12 percent of the layer width
     * for the y axis in ChartLayoutController.
     */
    class Builder constructor() {
        private var useLeftYAxis = false
        private var useRightTextAlign = false
        private var useTransparentAxis = false
        private var widthPercent = 0.88f
        /**
         * Fraction of the content height kept for the plot. With 0.95 the x axis gets 5 percent in
         * the controller, but never less than 50 px.
         */
        private var heightPercent = 0.95f
        private var defaultDisplayBarSize = 50
        private var infoWidthOffset = 0f
        private var axisHeightOffset = 0f
        private var showVerticalGridLine = true
        private var showHorizontalGridLine = true
        private var showXAxis = true
        private var showYAxis = true
        private var showOnlyMinMaxValueOnYAxis = false
        private var showTiInfoOnlyWhenTouched: Boolean = false
        private var showTiInfoInsideChart: Boolean = true
        private var showWatermark: Boolean = true
        private var futureLabelSize: Float = 16f

        /**
         * A null builder leaves every default in place. Otherwise all seventeen fields are copied,
         * including those without setters.
         */
        constructor(builder: Builder?): this() {
            builder?.let {
                useLeftYAxis = it.useLeftYAxis
                useRightTextAlign = it.useRightTextAlign
                useTransparentAxis = it.useTransparentAxis
                widthPercent = it.widthPercent
                heightPercent = it.heightPercent
                defaultDisplayBarSize = it.defaultDisplayBarSize
                infoWidthOffset = it.infoWidthOffset
                axisHeightOffset = it.axisHeightOffset
                showVerticalGridLine = it.showVerticalGridLine
                showHorizontalGridLine = it.showHorizontalGridLine
                showXAxis = it.showXAxis
                showYAxis = it.showYAxis
                showOnlyMinMaxValueOnYAxis = it.showOnlyMinMaxValueOnYAxis
                showTiInfoOnlyWhenTouched = it.showTiInfoOnlyWhenTouched
                showTiInfoInsideChart = it.showTiInfoInsideChart
                showWatermark = it.showWatermark
                futureLabelSize = it.futureLabelSize
            }
        }

        fun setUseLeftYAxis(isUseLeftYAxis: Boolean): Builder {
            this.useLeftYAxis = isUseLeftYAxis
            return this
        }

        fun setUseRightTextAlign(isUseRightTextAlign: Boolean): Builder {
            this.useRightTextAlign = isUseRightTextAlign
            return this
        }

        fun setUseTransparentAxis(isUseTransparentAxis: Boolean): Builder {
            this.useTransparentAxis = isUseTransparentAxis
            return this
        }

        /**
         * The controller uses 1 minus this value as the y-axis share. For example, 0.8 on a 1000
         * px layer gives an 800 px plot and a 200 px axis.
         */
        fun setWidthPercent(percent: Float): Builder {
            this.widthPercent = percent
            return this
        }

        fun setInfoWidthOffset(infoWidthOffset: Float): Builder {
            this.infoWidthOffset = infoWidthOffset
            return this
        }

        fun setAxisHeightOffset(axisHeightOffset: Float): Builder {
            this.axisHeightOffset = axisHeightOffset
            return this
        }

        fun setShowOnlyMinMaxValueOnYAxis(isShowOnlyMinMaxValueOnYAxis: Boolean): Builder {
            this.showOnlyMinMaxValueOnYAxis = isShowOnlyMinMaxValueOnYAxis
            return this
        }

        fun setShowTiInfoOnlyWhenTouched(isShowTiInfoOnlyWhenTouched: Boolean): Builder {
            this.showTiInfoOnlyWhenTouched = isShowTiInfoOnlyWhenTouched
            return this
        }

        /**
         * Hiding the x axis also makes build report heightPercent as 1, so no height is set aside
         * for the axis.
         */
        fun setShowXAxis(isShowXAxis: Boolean): Builder {
            this.showXAxis = isShowXAxis
            return this
        }

        fun setShowYAxis(isShowYAxis: Boolean): Builder {
            this.showYAxis = isShowYAxis
            return this
        }


        /**
         * heightPercent is the only value derived rather than copied. When showXAxis is false it
         * becomes 1f whatever was stored, so 0.95 turns into 1.
         */
        fun build(): ChartLayoutConfig = ChartLayoutConfig(
            isUseLeftYAxis = useLeftYAxis,
            isUseRightTextAlign = useRightTextAlign,
            isUseTransparentAxis = useTransparentAxis,
            widthPercent = widthPercent,
            heightPercent = if (showXAxis) heightPercent else 1f,
            defaultDisplayBarSize = defaultDisplayBarSize,
            infoWidthOffset = infoWidthOffset,
            axisHeightOffset = axisHeightOffset,
            isShowVerticalGridLine = showVerticalGridLine,
            isShowHorizontalGridLine = showHorizontalGridLine,
            isShowXAxis = showXAxis,
            isShowYAxis = showYAxis,
            isShowOnlyMinMaxValueOnYAxis = showOnlyMinMaxValueOnYAxis,
            isShowTiInfoOnlyWhenTouched = showTiInfoOnlyWhenTouched,
            isShowTiInfoInsideChart = showTiInfoInsideChart,
            isShowWatermark = showWatermark,
            futureLabelSize = futureLabelSize,
        )
    }

    companion object ConfigCompanion
}
