/*
 * Shows four chart-shape buttons, pre-selects the one for the given Shape and reports the picked
 * Shape to the listener. The init block inflates the layout, wires each button to onClick, then
 * marks the initial choice through refreshSelectedView. A click reports the shape, moves the
 * highlight and closes the popup.
 */
package app.chart.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.binding.ChartShapeMenuBinding
import com.dorravio.android.talrotia.chart.view.menu.ChartMenuItemView
import com.talrotia.chart.library.data.config.Shape

/**
 * A small popup for selecting chart's shape.
 */
class ShapeMenu(
    context: Context,
    shape: Shape,
    private val shapeListener: OnShapeChangedListener?
) : SelectableMenuPopup(context), View.OnClickListener {
    interface OnShapeChangedListener {
        fun onShapeChanged(newShape: Shape)
    }

    private val binding: ChartShapeMenuBinding

    init {
        // inflate views
        binding = ChartShapeMenuBinding.inflate(LayoutInflater.from(context), null, false)
        contentView = binding.root
        // add click listeners
        for (view in getViews()) {
            view?.setOnClickListener(this)
        }
        // determine which view should be selected
        val defaultSelectedView = when (shape) {
            Shape.CANDLE_STICK -> binding.btnCandle
            // The high-low button stands for Shape.BAR, both here and in onClick.
            Shape.BAR -> binding.btnHighLow
            Shape.LINE -> binding.btnLine
            Shape.AREA -> binding.btnArea
            else -> null
        }
        refreshSelectedView(defaultSelectedView)
    }

    override fun getViews(): List<ChartMenuItemView?> {
        return listOf(
            binding.btnCandle,
            binding.btnHighLow,
            binding.btnLine,
            binding.btnArea
        )
    }

    /**
     * A view that is none of the four buttons sends no callback, yet the popup still updates its
     * highlight and dismisses.
     */
    override fun onClick(v: View?) {
        when (v) {
            binding.btnCandle -> {
                shapeListener?.onShapeChanged(Shape.CANDLE_STICK)
            }
            binding.btnHighLow -> {
                shapeListener?.onShapeChanged(Shape.BAR)
            }
            binding.btnLine -> {
                shapeListener?.onShapeChanged(Shape.LINE)
            }
            binding.btnArea -> {
                shapeListener?.onShapeChanged(Shape.AREA)
            }
        }
        refreshSelectedView(v as? ChartMenuItemView)
        dismiss()
    }
}
