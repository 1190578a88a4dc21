/*
 * Adds a fixed bottom gap below every RecyclerView item except the last, converting the dp value
 * to pixels once at construction.
 */
package app.decoration

import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.NO_POSITION
import kotlin.math.roundToInt

class SpacingItemDecoration(context: Context, verticalMargin: Float) : RecyclerView.ItemDecoration() {
    /**
     * The value is scaled by screen density, so 8dp at density 2.0 gives 16px.
     */
    private val spacingPx = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        verticalMargin,
        context.resources.displayMetrics
    )

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        val pos = parent.getChildAdapterPosition(view)
        // Views with no adapter position keep the rect unchanged.
        if (pos != NO_POSITION) {
            outRect.bottom = if (pos == adapter.itemCount - 1) 0 else spacingPx.roundToInt()
        }
    }
}
