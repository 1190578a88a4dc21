/*
 * Base popup for the chart menus: it fixes the window setup and tracks a single selected item
 * among the views a subclass returns from getViews. Subclasses set their content and call
 * refreshSelectedView once their views exist.
 */
package app.chart.popup

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow
import com.dorravio.android.talrotia.chart.view.menu.ChartMenuItemView

abstract class SelectableMenuPopup(context: Context) : PopupWindow() {
    private var selectedView: ChartMenuItemView? = null

    init {
        this.setBackgroundDrawable(ColorDrawable())
        this.isFocusable = true
        this.isOutsideTouchable = false
        // Width is 100 density-independent pixels converted to pixels; for example, density 2.0
        // gives 200.
        this.setWidth((100f * context.resources.displayMetrics.density).toInt())
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    abstract fun getViews(): List<ChartMenuItemView?>

    /**
     * Passing the current selection again changes nothing; passing null, or a view not in
     * getViews, clears any old highlight without setting a new one.
     */
    fun refreshSelectedView(newSelectedView: ChartMenuItemView?) {
        val previousSelectedView = selectedView
        for (view in getViews()) {
            if (previousSelectedView != newSelectedView) {
                if (view == previousSelectedView) {
                    view?.isSelected = false
                    // keep the new selection if it was already applied earlier in the list
                    if (selectedView == previousSelectedView) {
                        selectedView = null
                    }
                } else if (view == newSelectedView) {
                    view?.isSelected = true
                    selectedView = newSelectedView
                }
            }
        }
    }
}
