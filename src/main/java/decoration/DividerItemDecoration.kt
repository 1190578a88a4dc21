/*
 * Reserves a strip below each row except the last and paints it. getItemOffsets adds the bottom
 * space, and onDraw fills the same strip from the child's bottom edge across the padded width.
 * Both methods use itemCount - 1 as the cut-off, so the reserved space and the painted strip
 * match.
 */
package decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorravio.android.talrotia.R

/**
 * A horizontal divider of the given height (dp) under every row except the last, drawn in the
 * list divider colour.
 */
class DividerItemDecoration(context: Context, heightDp: Float) : RecyclerView.ItemDecoration() {

    /**
     * Converts dp to px, truncates, and applies a floor of one pixel: 0.5 dp at density 1.5 gives
     * 0.75, which truncates to 0 and is raised to 1.
     */
    private val height: Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, heightDp, context.resources.displayMetrics
    ).toInt().coerceAtLeast(1)

    private val paint = Paint().apply { color = context.getColor(R.color.list_divider) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // The range 0 until last excludes both the last row and NO_POSITION (-1). With itemCount
        // 3, rows 0 and 1 get the gap; with no adapter, last is -1 and no row does.
        outRect.set(0, 0, 0, if (position in 0 until last) height else 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        val last = (parent.adapter?.itemCount ?: 0) - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) !in 0 until last) continue
            val top = child.bottom.toFloat()
            canvas.drawRect(left, top, right, top + height, paint)
        }
    }
}
