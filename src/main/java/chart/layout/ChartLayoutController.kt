/*
 * Fits the chart's content rectangle inside the layer rectangle according to a ChartLayoutConfig,
 * and derives the axis geometry from the same two rectangles. Assigning chartLayoutConfig runs
 * applyLayout, which writes the computed rectangle into chartContentModel and passes it to the
 * optional callback. init does the same once with the default config. Both rectangles are shared
 * mutable objects, and the content rectangle is recomputed only when a config is assigned.
 */
package chart.layout

import android.content.res.Resources
import android.graphics.Rect
import android.graphics.RectF
import androidx.core.graphics.toRect
import kotlin.math.abs

class ChartLayoutController @JvmOverloads constructor(
    _layerModel: LayoutRect = LayoutRect(),
    _chartContentModel: LayoutRect = LayoutRect(),
    _yAxisValueContainer: YAxisLabelCalculator = YAxisLabelCalculator(),
    private val callback: ((RectF) -> Unit)? = null
){
    internal val layerModel: LayoutRect = _layerModel
    internal val chartContentModel: LayoutRect = _chartContentModel
    internal val yAxisValueContainer: YAxisLabelCalculator = _yAxisValueContainer

    /**
     * The setter runs on every assignment, even when the new config equals the old one.
     */
    internal var chartLayoutConfig: ChartLayoutConfig = ChartLayoutConfig.Builder().build()
        set(config) {
            field = config
            applyLayout(config)
        }

    /**
     * The property initializer stores the default directly in the backing field without calling
     * the setter, so this first layout has to be started explicitly.
     */
    init {
        applyLayout(chartLayoutConfig)
    }

    private fun applyLayout(config: ChartLayoutConfig) {
        val displayMetrics = Resources.getSystem().displayMetrics
        val density = displayMetrics.density

        // Left is nonzero only for an opaque, visible left axis, and right pulls in only for an
        // opaque, visible right axis. With widthPercent 0.88 on a 1000 px layer that gives 120 or
        // 880, and otherwise 0 and 1000. Bottom comes from the content rectangle's current bottom
        // and height. With a content rectangle from 0 to 1000, heightPercent 0.95 and density
        // 2.625, bottom becomes 1000 − (50 + 2.625) = 947.375, and it never goes above top.
        val newRect = RectF(
            /* left = */ if (config.isUseLeftYAxis && !config.isUseTransparentAxis && config.isShowYAxis) (1 - config.widthPercent) * layerModel.width else 0f,
            /* top = */ chartContentModel.top,
            /* right = */ if (!config.isUseLeftYAxis && !config.isUseTransparentAxis && config.isShowYAxis) {
                config.widthPercent * layerModel.width
            } else {
                layerModel.width
            },
            /* bottom = */ (chartContentModel.bottom - if (config.isShowXAxis) (
                    chartContentModel.height * (1 - config.heightPercent)
                ).coerceAtLeast(50f) + density else 0f
            ).coerceAtLeast(chartContentModel.top),
        )
        chartContentModel.set(newRect)
        callback?.invoke(newRect)
    }

    /**
     * Uses the layer height, unlike applyLayout. For example, 1000 × 0.05 = 50, and any smaller
     * result is raised to 50.
     */
    internal val xAxisHeight: Float
        get() = if (chartLayoutConfig.isShowXAxis) {
            (layerModel.height * (1 - chartLayoutConfig.heightPercent)).coerceAtLeast(50f)
        } else {
            0f
        }
    internal val yAxisBottom: Float
        get() = (if (chartLayoutConfig.isUseTransparentAxis) chartContentModel else layerModel).bottom
    internal val yAxisEnd: Float
        get() = yAxisStart + yAxisWidth
    internal val yAxisHeight: Float
        get() = abs(yAxisBottom - yAxisTop)
    /**
     * A right axis sits flush with the layer's right edge. A right edge of 1000 and a width of 120
     * give a start of 880.
     */
    internal val yAxisStart: Float
        get() = if (chartLayoutConfig.isUseLeftYAxis) {
            0f
        } else {
            layerModel.right - yAxisWidth
        }
    internal val yAxisTop: Float
        get() = (if (chartLayoutConfig.isUseTransparentAxis) chartContentModel else layerModel).top
    internal val yAxisWidth: Float
        get() = if (chartLayoutConfig.isShowYAxis) {
            layerModel.width * (1 - chartLayoutConfig.widthPercent)
        } else {
            0f
        }
    internal val infoWidthOffset: Float
        get() = chartLayoutConfig.infoWidthOffset

    class LayoutRect(
        _left: Float = 0f,
        _top: Float = 0f,
        _right: Float = 0f,
        _bottom: Float = 0f
    ) {
        internal var left: Float = _left
            private set
        internal var top: Float = _top
            private set
        internal var right: Float = _right
            private set
        internal var bottom: Float = _bottom
            private set

        internal val rectF: RectF
            get() = RectF(left, top, right, bottom)

        internal val rect: Rect
            get() = rectF.toRect()

        internal val width: Float
            get() = rectF.width()

        internal val height: Float
            get() = rectF.height()

        internal fun set(left: Float, top: Float, right: Float, bottom: Float) {
            this.left = left
            this.top = top
            this.right = right
            this.bottom = bottom
        }

        internal fun set(rect: RectF) = set(rect.left, rect.top, rect.right, rect.bottom)

        /**
         * compareTo makes NaN equal to NaN and makes 0.0 differ from -0.0, which matches the
         * Float.hashCode used below.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LayoutRect) return false
            if (left.compareTo(other.left) != 0) return false
            if (top.compareTo(other.top) != 0) return false
            if (right.compareTo(other.right) != 0) return false
            return bottom.compareTo(other.bottom) == 0
        }

        override fun hashCode(): Int {
            var result = left.hashCode()
            result = 31 * result + top.hashCode()
            result = 31 * result + right.hashCode()
            result = 31 * result + bottom.hashCode()
            return result
        }

        override fun toString(): String = "LayoutModel(_left=$left, _top=$top, _right=$right, _bottom=$bottom)"
    }
}
